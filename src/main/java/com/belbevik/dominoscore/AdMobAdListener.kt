/*
 * Ad load callbacks that only pass failure and success on to the base AdListener handlers.
 */
package com.belbevik.dominoscore

import com.google.android.gms.ads.AdListener

class AdMobAdListener : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
    }
}
