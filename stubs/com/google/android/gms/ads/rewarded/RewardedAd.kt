// Stand-in for Google Mobile Ads' rewarded ad (not served here): a load delivers a blank ad at
// once; showing it reports it shown, the reward earned, then dismissed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError

abstract class RewardedAd : FullScreenAd() {
    /**
     * The reward is fixed and comes with nothing watched; the SDK gives the ad unit's configured
     * reward.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = present {
        listener.onUserEarnedReward(RewardItem("reward", 1))
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            callback.onAdLoaded(object : RewardedAd() {})
        }
    }
}

abstract class RewardedAdLoadCallback {
    abstract fun onAdLoaded(rewardedAd: RewardedAd)
    abstract fun onAdFailedToLoad(loadAdError: LoadAdError)
}

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
