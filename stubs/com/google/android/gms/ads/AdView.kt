/*
 * Stand-in for the mobile ads library, which no registry here serves. AdView is a plain banner
 * view that fetches nothing from any network: it only remembers the request it was asked to
 * load and whether the activity paused, resumed or destroyed it. AdRequest and AdListener are
 * the parts that MainActivity and AdMobAdListener use.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var adListener: AdListener? = null
    var request: AdRequest? = null
        private set
    var isPaused = false
        private set
    var isDestroyed = false
        private set

    /**
     * Fetches nothing and never calls adListener, unlike the real AdView.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        isDestroyed = true
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdLoaded() {}
}
