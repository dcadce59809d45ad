/*
 * Shows a bottom-styled dialog where the user flips five on/off play options and then hands the
 * final values to a listener. The constructor takes the starting values. onCreate inflates the
 * layout, paints each switch icon from those values with setData, then wires the clicks with
 * setButtonClicks. Each toggle click flips its field and swaps that row's icon, so the fields and
 * icons stay in step. Only the done button reports the five values; tapping the area above closes
 * the dialog without reporting.
 */
package com.galtanix.`fun`.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.listners.OnPlayOptionClickListener

/**
 * The five flags are mutable fields. The caller supplies them as the current state, and the toggle
 * handlers overwrite them in place while the dialog is open.
 */
class PlayOptionsDialog(

    var activity: Activity,
    var isRepeatOn: Boolean,
    var isPercentageOn: Boolean,
    var isDecimalOn: Boolean,
    var isDateOn: Boolean,
    var isLightningOn: Boolean,
    var onPlayOptionClickListener: OnPlayOptionClickListener

) : Dialog(activity, R.style.Theme_Bottom) {

    /**
     * Every lookup here uses findViewById on the dialog's own content, so this must run after
     * setContentView or the lookups cannot find the views.
     */
    private fun setButtonClicks() {
        // Dismissing here skips the listener, so any toggles made so far never reach the caller,
        // although this instance's fields still hold the changed values.
        findViewById<View>(R.id.aboveView).setOnClickListener {
            dismiss()
        }

        // The listener gets the flags in a fixed order: repeat, percentage, decimal, date,
        // lightning. An implementation that reads them in another order would mix up the options.
        findViewById<TextView>(R.id.doneBtn).setOnClickListener {
            onPlayOptionClickListener.onItemClick(
                isRepeatOn,
                isPercentageOn,
                isDecimalOn,
                isDateOn,
                isLightningOn
            )
            dismiss()
        }

        // Each toggle chooses its icon from the old value before flipping it. For example, with
        // isRepeatOn true a tap shows ic_switch_btn_off and sets the flag false. The drawable sits
        // in the right-hand slot, and the zeros clear the left, top and bottom slots.
        findViewById<TextView>(R.id.repeatBtn).setOnClickListener {
            if (isRepeatOn) {
                findViewById<TextView>(R.id.repeatBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_off,
                    0
                )
                isRepeatOn = false
            } else {
                findViewById<TextView>(R.id.repeatBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_on,
                    0
                )
                isRepeatOn = true
            }
        }

        // Works the same way as the repeat toggle, but for isPercentageOn and its own row.
        findViewById<TextView>(R.id.percentageBtn).setOnClickListener {
            if (isPercentageOn) {
                findViewById<TextView>(R.id.percentageBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_off,
                    0
                )
                isPercentageOn = false
            } else {
                findViewById<TextView>(R.id.percentageBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_on,
                    0
                )
                isPercentageOn = true
            }
        }

        // Works the same way for isDecimalOn. Editing one toggle's icon or flag logic does not
        // change the others, since each row has its own copy.
        findViewById<TextView>(R.id.decimalBtn).setOnClickListener {
            if (isDecimalOn) {
                findViewById<TextView>(R.id.decimalBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_off,
                    0
                )
                isDecimalOn = false
            } else {
                findViewById<TextView>(R.id.decimalBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_on,
                    0
                )
                isDecimalOn = true
            }
        }

        // Works the same way for isDateOn.
        findViewById<TextView>(R.id.dateBtn).setOnClickListener {
            if (isDateOn) {
                findViewById<TextView>(R.id.dateBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_off,
                    0
                )
                isDateOn = false
            } else {
                findViewById<TextView>(R.id.dateBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_on,
                    0
                )
                isDateOn = true
            }
        }

        // Works the same way for isLightningOn, the last of the five values passed to the
        // listener.
        findViewById<TextView>(R.id.lightningBtn).setOnClickListener {
            if (isLightningOn) {
                findViewById<TextView>(R.id.lightningBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_off,
                    0
                )
                isLightningOn = false
            } else {
                findViewById<TextView>(R.id.lightningBtn).setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_switch_btn_on,
                    0
                )
                isLightningOn = true
            }
        }
    }

    /**
     * Sets the starting icons to match the constructor values. Without this, each switch would
     * show the layout's default icon until its first tap, even when its flag says otherwise.
     */
    private fun setData() {
        if (isRepeatOn) {
            findViewById<TextView>(R.id.repeatBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_on,
                0
            )
        } else {
            findViewById<TextView>(R.id.repeatBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_off,
                0
            )
        }

        if (isPercentageOn) {
            findViewById<TextView>(R.id.percentageBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_on,
                0
            )
        } else {
            findViewById<TextView>(R.id.percentageBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_off,
                0
            )
        }

        if (isDecimalOn) {
            findViewById<TextView>(R.id.decimalBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_on,
                0
            )
        } else {
            findViewById<TextView>(R.id.decimalBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_off,
                0
            )
        }

        if (isDateOn) {
            findViewById<TextView>(R.id.dateBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_on,
                0
            )
        } else {
            findViewById<TextView>(R.id.dateBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_off,
                0
            )
        }

        if (isLightningOn) {
            findViewById<TextView>(R.id.lightningBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_on,
                0
            )
        } else {
            findViewById<TextView>(R.id.lightningBtn).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_switch_btn_off,
                0
            )
        }
    }


    /**
     * Order matters here: the layout must be set before setData and setButtonClicks look up their
     * views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_options_dialog_layout)
        // Makes the dialog's window full screen, which hides the status bar while the dialog is
        // showing. The safe call skips this step if the dialog has no window.
        this.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Paints the icons before the click handlers are attached, so every row already shows its
        // current state before any click is handled.
        setData()
        setButtonClicks()
    }
}
