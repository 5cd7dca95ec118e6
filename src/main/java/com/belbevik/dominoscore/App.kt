/*
 * Application subclass whose startup only runs the default Application initialization.
 */
package com.belbevik.dominoscore

import android.app.Application

class App: Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
