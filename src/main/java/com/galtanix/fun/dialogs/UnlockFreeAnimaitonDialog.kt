/*
 * Shows a full-screen, bottom-styled dialog that offers ways to unlock a free animation. Tapping
 * the area above the sheet closes it, and the review and share buttons each show only a short
 * toast with a fixed message.
 */
package com.galtanix.`fun`.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.galtanix.`fun`.R

class UnlockFreeAnimaitonDialog(
    private var activity : Activity
) :
    Dialog(activity,R.style.Theme_Bottom) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.unlock_free_animation_dialog_layout)
        // FLAG_FULLSCREEN is passed as both the flag and its mask, so only that window flag is
        // changed.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setButtonClicks()
    }

    private fun setButtonClicks() {
        // This is the only way the layout's own views close the dialog.
        findViewById<View>(R.id.aboveView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.leaveReviewBtn).setOnClickListener {
            Toast.makeText(activity,"Under Development",Toast.LENGTH_SHORT).show()
        }
        findViewById<TextView>(R.id.shareBtn).setOnClickListener {
            Toast.makeText(activity,"Under Development",Toast.LENGTH_SHORT).show()
        }
    }

}
