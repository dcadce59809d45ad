// Stand-in for Google Mobile Ads' app-open ad (not served here): a load delivers a blank ad at
// once; showing it reports it shown, then dismissed.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError

abstract class AppOpenAd : FullScreenAd() {
    fun show(activity: Activity) = present()

    abstract class AppOpenAdLoadCallback {
        abstract fun onAdLoaded(ad: AppOpenAd)
        abstract fun onAdFailedToLoad(loadAdError: LoadAdError)
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        @JvmStatic
        fun load(context: Context?, adUnitId: String?, request: AdRequest, orientation: Int, callback: AppOpenAdLoadCallback?) {
            // Always succeeds at once with a blank ad; the SDK loads asynchronously and can fail.
            callback?.onAdLoaded(object : AppOpenAd() {})
        }
    }
}
