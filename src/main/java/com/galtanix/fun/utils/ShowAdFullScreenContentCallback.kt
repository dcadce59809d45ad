/*
 * Ad callback bound to one AppOpenManager that keeps its shared isShowingAd flag, and the ad it
 * holds, in step with the app open ad's display.
 */
package com.galtanix.`fun`.utils

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class ShowAdFullScreenContentCallback(private val appOpenManager: AppOpenManager) : FullScreenContentCallback() {

    /**
     * The ad is dropped after dismissal so that isAdAvailable turns false, and a new one is loaded
     * for the next showAdIfAvailable call.
     */
    override fun onAdDismissedFullScreenContent() {
        appOpenManager.appOpenAd = null
        AppOpenManager.isShowingAd = false
        appOpenManager.fetchAd()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {

    }

    override fun onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true
    }
}
