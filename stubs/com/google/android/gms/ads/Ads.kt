// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served here): the
// members the app calls, and no network. A load delivers a blank ad; showing it reports it shown,
// then dismissed.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /**
     * Does nothing in this stub, unlike the Mobile Ads SDK, which starts initializing its ad
     * adapters.
     */
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

/** What the stand-in ads share: showing one reports it shown, then what happens on screen, then dismissed. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Nothing is drawn and dismissal follows at once, unlike the SDK, where it follows the user
     * closing the ad.
     */
    protected fun present(onScreen: () -> Unit = {}) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        onScreen()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
