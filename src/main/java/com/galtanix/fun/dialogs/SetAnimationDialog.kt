/*
 * Shows a full-screen, bottom-styled dialog that holds one animation's settings. It lets the user
 * change the music and play options through child dialogs, and saves the settings on request. The
 * music and play-option callbacks first write the new choices back into this dialog's own
 * properties and then pass them to the listeners given by the caller, so a later save uses the
 * latest picks. Saving turns a SetAnimationModel into JSON and stores it in SharePref under
 * Constants.SetAnimationModel, then shows an OK popup. When the "IsPremium" flag is set this
 * happens at once; otherwise it happens only after the rewarded-ad dialog reports that it
 * finished.
 */
package com.galtanix.`fun`.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.galtanix.`fun`.R
import com.galtanix.`fun`.activities.AnimationActivity
import com.galtanix.`fun`.activities.TutorialsActivity
import com.galtanix.`fun`.listners.OnMusicChangeListener
import com.galtanix.`fun`.listners.OnPlayOptionClickListener
import com.galtanix.`fun`.listners.OnRewardedAdsCompleteListener
import com.galtanix.`fun`.models.MusicModel
import com.galtanix.`fun`.models.SetAnimationModel
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref
import com.google.gson.Gson

/**
 * The settings are vars because the child-dialog callbacks overwrite them, and the values they
 * hold when the set button is tapped are the ones saved.
 */
class SetAnimationDialog(
    var activity : AnimationActivity,
    var isRepeatOn : Boolean,
    var isPercentageOn : Boolean,
    var isDecimalOn : Boolean,
    var isDateOn : Boolean,
    var isLightningOn : Boolean,
    var videoURl : String,
    var originalVideoURl : String,
    var category : String,
    var isCustomMusicSet : Boolean,
    var customMusicUrl : String,
    var setAnimationBtnName : String,
    var onPlayOptionClickListener : OnPlayOptionClickListener,
    var onMusicChangeListener : OnMusicChangeListener
) :
    Dialog(activity,R.style.Theme_Bottom) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_animation_dialog_layout)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setButtonClicks()
        // The set button's label comes from the caller, not from the layout.
        findViewById<TextView>(R.id.setAnimationBtn).text = setAnimationBtnName
    }

    private fun setButtonClicks() {
        // Tapping the area above the sheet closes the dialog without saving.
        findViewById<View>(R.id.aboveView).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tutorialsBtn).setOnClickListener {
            activity.startActivity(Intent(activity, TutorialsActivity::class.java))
        }
        findViewById<TextView>(R.id.musicBtn).setOnClickListener {
            val musicDialog = MusicDialog(activity,object : OnMusicChangeListener{
                override fun onItemClick(data: MusicModel.Data) {
                    // Titles are compared ignoring case. "none" keeps the custom flag true with
                    // the marker "None" as the URL, "ORIGINAL" clears the flag with the marker
                    // "Original", and any other track stores its own url with the flag true.
                    if (data.title.equals("None",true)){
                        isCustomMusicSet = true
                        customMusicUrl = "None"
                    }
                    else if (data.title.equals("Original",true)){
                        isCustomMusicSet = false
                        customMusicUrl = "Original"
                    }
                    else {
                        isCustomMusicSet = true
                        customMusicUrl = data.url
                    }
                    onMusicChangeListener.onItemClick(data)
                }
            })
            musicDialog.show()
        }
        findViewById<TextView>(R.id.playOptionsBtn).setOnClickListener {
            PlayOptionsDialog(activity,isRepeatOn,isPercentageOn,isDecimalOn,isDateOn,isLightningOn,object :
                OnPlayOptionClickListener {
                override fun onItemClick(
                    isRepeatOn: Boolean,
                    isPercentageOn: Boolean,
                    isDecimalOn: Boolean,
                    isDateOn: Boolean,
                    isLightningOn: Boolean
                ) {
                    // The qualifier is needed because the callback's parameters shadow the dialog
                    // properties of the same names.
                    this@SetAnimationDialog.isRepeatOn = isRepeatOn
                    this@SetAnimationDialog.isPercentageOn = isPercentageOn
                    this@SetAnimationDialog.isDecimalOn = isDecimalOn
                    this@SetAnimationDialog.isDateOn = isDateOn
                    this@SetAnimationDialog.isLightningOn = isLightningOn
                    onPlayOptionClickListener.onItemClick(isRepeatOn, isPercentageOn, isDecimalOn, isDateOn, isLightningOn)
                }
            }).show()
        }
        findViewById<TextView>(R.id.setAnimationBtn).setOnClickListener {
            // The dialog is dismissed first, and the popup or ad dialog is then built on the
            // activity, which is still showing.
            dismiss()
            // A premium user saves at once; any other user first watches a rewarded ad
            if (SharePref.getSharedPreferennceBooleanValue("IsPremium")){
                val setAnimationModel = SetAnimationModel(
                    category,videoURl,originalVideoURl,isRepeatOn,isPercentageOn,isDecimalOn,isDateOn,isLightningOn,isCustomMusicSet,customMusicUrl)
                // The old saved model is removed before the new JSON is written under the same
                // key.
                SharePref.removeKey(Constants.SetAnimationModel)
                SharePref.saveSharedPreferenceStringValue(Constants.SetAnimationModel,Gson().toJson(setAnimationModel))
                popUpDialogWithOkBtn(activity)
            }
            else{
                // Nothing is stored unless this dialog calls onCompleteListner, so closing it
                // early leaves the earlier saved model in place.
                val unlockWatchVideoDialog = UnlockWatchVideoDialog(activity,object : OnRewardedAdsCompleteListener{
                    override fun onCompleteListner() {
                        // The properties are read when the callback runs, so they match the values
                        // from the moment of saving.
                        val setAnimationModel = SetAnimationModel(
                            category,videoURl,originalVideoURl,isRepeatOn,isPercentageOn,isDecimalOn,isDateOn,isLightningOn,isCustomMusicSet,customMusicUrl)
                        SharePref.removeKey(Constants.SetAnimationModel)
                        SharePref.saveSharedPreferenceStringValue(Constants.SetAnimationModel,Gson().toJson(setAnimationModel))
                        popUpDialogWithOkBtn(activity)
                    }

                })
                unlockWatchVideoDialog.show()
            }
        }
    }

    /**
     * Touching outside does not close this popup, and the OK button dismisses it. Any exception
     * while building or showing it is printed, so a failure only means no popup appears.
     */
    fun popUpDialogWithOkBtn(context: Context) {
        try {
            val dialog = Dialog(context, R.style.Theme_Dialog_FadeInOut)
            dialog.setContentView(R.layout.custom_dialog_layout_ok)
            val okBtn = dialog.findViewById<TextView>(R.id.okBtn)
            dialog.setCanceledOnTouchOutside(false)
            okBtn.setOnClickListener { dialog.dismiss() }
            dialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
