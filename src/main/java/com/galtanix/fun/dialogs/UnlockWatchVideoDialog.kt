/*
 * A full-screen bottom sheet wired to AppController's rewarded ad; the caller's listener is
 * reached only through the reward, never by closing.
 */
package com.galtanix.`fun`.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.listners.OnRewardedAdsCompleteListener

/**
 * Bottom dialog that unlocks by a rewarded ad: once the reward is earned it dismisses itself and
 * calls the listener.
 */
class UnlockWatchVideoDialog(
    private var activity: Activity,
    private var onRewardedAdsCompleteListener: OnRewardedAdsCompleteListener
) :
    Dialog(activity, R.style.Theme_Bottom) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unlock_watch_video_dialog_layout)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The area above the sheet closes the dialog with no reward.
        findViewById<View>(R.id.aboveView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.watchVideoBtn).setOnClickListener {
            // If no ad is loaded yet, showRewardedAds only starts a load, so the tap shows nothing
            // and the dialog stays open for another try. With no AppController instance the tap is
            // ignored.
            AppController.getInstance()?.showRewardedAds(activity, object : OnRewardedAdsCompleteListener {
                override fun onCompleteListner() {
                    // Dismissed first, so the caller's next step runs with the sheet already gone.
                    dismiss()
                    onRewardedAdsCompleteListener.onCompleteListner()
                }
            })
        }
    }
}
