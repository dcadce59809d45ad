/*
 * Lets the user build custom charging animations from their own short videos and shows them in a
 * two-column grid. A list of video URIs is stored as JSON in shared preferences, loaded once when
 * the view is created, and handed to the grid adapter. Tapping the first tile, or the "make your
 * own" panel, shows an interstitial ad and then starts the path: permission check, video picker,
 * trimming screen, and finally the trimmed URI is added and saved. Tapping any other tile opens it
 * in the animation screen, and a long press asks whether to delete it.
 */
package com.galtanix.`fun`.fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.galtanix.`fun`.R
import com.galtanix.`fun`.activities.AnimationActivity
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.adapters.AnimationMakerAdapter
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.listners.OnRcViewItemLongClickListener
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gowtham.library.utils.LogMessage
import com.gowtham.library.utils.TrimVideo
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import iam.thevoid.mediapicker.builder.VideoIntentBuilder
import iam.thevoid.mediapicker.rxmediapicker.Purpose
import iam.thevoid.mediapicker.rxmediapicker.RxMediaPicker
import iam.thevoid.mediapicker.rxmediapicker.UriTransformer
import iam.thevoid.mediapicker.rxmediapicker.metrics.Duration
import iam.thevoid.mediapicker.rxmediapicker.metrics.MemorySize
import iam.thevoid.mediapicker.rxmediapicker.metrics.Quality
import iam.thevoid.mediapicker.rxmediapicker.metrics.SizeUnit
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The fragment is its own TedPermission listener, so a grant made through the permission dialog
 * continues straight into the video picker.
 */
class AnimationMakerFragment : Fragment(),PermissionListener {



    private lateinit var homeActivity: HomeActivity
    private lateinit var animationMakerAdapter: AnimationMakerAdapter
    private var tedPermission: TedPermission.Builder? = null
    /**
     * Index 0 always holds an empty placeholder string that the grid shows as the "add" tile. Real
     * entries start at index 1, which is why the click handlers treat position 0 specially.
     */
    private var customAnimationList = ArrayList<String>()
    /**
     * Relies on homeActivity having been set in onCreateView, which the fragment lifecycle runs
     * before onResume. It renames the shared header and marks only this tab as selected in the
     * bottom bar.
     */
    override fun onResume() {
        super.onResume()
        val view = activity?.findViewById<TextView>(R.id.headerTv)
        if (view != null) {
            view.text = getString(R.string.animation_maker)
        }
        homeActivity.unSelectAllBottomTab()
        homeActivity.findViewById<ImageView>(R.id.imgAnimationMaker).setImageResource(R.drawable.ic_battery_charching_selected)
    }



    private val TAG = "AnimationMaker_Frag_TAG"
    /**
     * Registered as a property initializer because AndroidX only allows registerForActivityResult
     * before the fragment is created. On success the trimmed path is appended, the whole list is
     * saved again as JSON, and the grid is refreshed. Cancelled or empty results are only logged.
     */
    val startForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()){ result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val uri = Uri.parse(TrimVideo.getTrimmedVideoPath(result.data!!))
            customAnimationList.add(uri.toString())
            val json: String = gson.toJson(customAnimationList)
            SharePref.saveSharedPreferenceStringValue(Constants.customAnimationListJson, json)
            animationMakerAdapter.notifyDataSetChanged()
            Log.d("Trimmed path", "Trimmed path:: $uri")
        }else{
            LogMessage.v("videoTrimResultLauncher data is null")
        }
    }

    /**
     * Both limits are passed to the picker in pickVideo. The duration cap keeps picked clips to at
     * most 10 seconds.
     */
    private val videoMaxSize = MemorySize(1000, SizeUnit.GIGABYTE)
    private val videoMaxDuration = Duration(10, TimeUnit.SECONDS)

    private val gson = Gson()

    private fun addDataToList(){
        customAnimationList.clear()
        customAnimationList.add(0,"")
        val json:String = SharePref.getSharePreferenceStringValue(Constants.customAnimationListJson)
        if (json.isNotEmpty()) {
            // This assigns a new list object, so the adapter must be built after this runs.
            // onCreateView keeps that order.
            customAnimationList = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
        }
    }

    /**
     * Both storage write and camera must already be granted. Otherwise selectVideo falls back to
     * the TedPermission request.
     */
    private fun isPermissionGranted(): Boolean {
        return ((ContextCompat.checkSelfPermission(
            homeActivity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
            homeActivity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Converts the picked file path to a file URI string and opens the trimming screen with its
     * seek bar hidden. The result comes back through startForResult.
     */
    private fun loadVideo(filepath: String) {
        Log.d("loadVideo", "loadVideo: $filepath")
        TrimVideo.activity(
            Uri.fromFile(
                File(
                    filepath
                )
            ).toString()
        ).setHideSeekBar(true)
            .start(this,startForResult)
    }

    private fun pickVideo() {
        val rxMediaPicker =
            RxMediaPicker.builder(homeActivity).pick(Purpose.Pick.VIDEO)
                .videoQuality(Quality(VideoIntentBuilder.VideoQuality.LOW))
                .videoMaxDuration(videoMaxDuration).videoMaxSize(videoMaxSize).build()
        // The transformer turns the picked content into a file path, which loadVideo needs in
        // order to build a file URI.
        val source = rxMediaPicker.compose(UriTransformer.filepath(homeActivity))
        // Null paths are ignored and a failed pick is only logged, so nothing is trimmed or added
        // for them.
        source.subscribe({
            if (it != null) {
                loadVideo(it)
            }
        }, { Log.e("pickVideo", "pickVideo: $it") })
    }

    /**
     * Entry point after the interstitial ad, whether the ad was shown or skipped. It either picks
     * right away or asks for permissions, and a grant then reaches pickVideo through
     * onPermissionGranted.
     */
    fun selectVideo() {
        if (isPermissionGranted()) {
            pickVideo()
        } else {
            tedPermission?.check()
        }
    }

    private fun setupRecycleView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(homeActivity,2)
        view.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        view.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        animationMakerAdapter = AnimationMakerAdapter(
            homeActivity,
            customAnimationList,
            object : OnRcViewItemClickListener {
            override fun onItemClick(position: Int) {
                // Position 0 is the placeholder tile, so it starts adding a video instead of
                // playing one.
                when (position) {
                    0 -> {
                        AppController.getInstance()?.showInterstitialAds(homeActivity,{selectVideo()},{selectVideo()})
                    }
                    else -> {
                        // The stored URI string is passed in all three path slots of the content
                        // model sent to AnimationActivity.
                        val dataObj = ChargingFunInfoModel.Data.Content("custom", 0, 1, customAnimationList[position], customAnimationList[position], customAnimationList[position])
                        startActivity(Intent(homeActivity, AnimationActivity::class.java).putExtra("data", dataObj))
                    }
                }
            }
        },
            object : OnRcViewItemLongClickListener {
                override fun onItemClick(position: Int) {
                    // The placeholder is never offered for deletion, so index 0 stays the add
                    // tile.
                    if (position != 0) {
                        popUpDialogWithNoBtn(
                            homeActivity, resources.getString(
                                R.string.do_you_want_to_delete_this_animation
                            ),
                            position
                        )
                    }
                }
            }
        )
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = animationMakerAdapter
    }

    /**
     * A reified helper that builds the TypeToken for T, so a generic list type can be decoded
     * without passing a Type by hand.
     */
    internal inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object : TypeToken<T>() {}.type)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.animmation_maker_frag_layout, container, false)
        homeActivity = activity as HomeActivity
        // Loading must run before setupRecycleView, because the adapter is constructed with the
        // list reference as it stands at that moment.
        addDataToList()
        setupRecycleView(rootView)
        // The builder is only stored here. check() runs later from selectVideo, when the
        // permissions are missing.
        tedPermission = TedPermission.with(homeActivity)
            .setPermissionListener(this)
            .setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .setDeniedMessage("Please grant permissions")
            .setDeniedCloseButtonText("OK")

        // The indicator scale is fixed at 0–100. A null battery reading leaves the progress at its
        // default value.
        val percentage = AppController.getBatteryPercentage(homeActivity)

        rootView.findViewById<CircularProgressIndicator>(R.id.circularProgress).maxProgress = 100.0

        if (percentage != null) {
            rootView.findViewById<CircularProgressIndicator>(R.id.circularProgress).currentProgress = percentage.toDouble()
        }

        rootView.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel).setOnClickListener {
            AppController.getInstance()?.showInterstitialAds(
                homeActivity,
                { selectVideo() },
                { selectVideo() })
        }
        return rootView
    }

    override fun onPermissionGranted() {
        pickVideo()
    }

    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
    }

    /**
     * Builds a yes/no dialog that can't be dismissed by touching outside it. Any exception while
     * building or showing it is printed and swallowed, so no dialog appears.
     */
    fun popUpDialogWithNoBtn(context: Context, message: String, position: Int) {


        try {
            val customDialogBox = Dialog(context, R.style.Theme_Dialog_FadeInOut)
            customDialogBox.setContentView(R.layout.custom_dialog_layout_yes_no)
            val noBtn: TextView = customDialogBox.findViewById(R.id.noBtn)
            val yesBtn: TextView = customDialogBox.findViewById(R.id.yesBtn)
            val titleTv: TextView = customDialogBox.findViewById(R.id.titleTv)
            val messageTv: TextView = customDialogBox.findViewById(R.id.messageTv)

            customDialogBox.setCanceledOnTouchOutside(false)
            titleTv.setText(R.string.app_name)
            messageTv.setText(message)

            noBtn.setOnClickListener {
                customDialogBox.dismiss()
            }

            yesBtn.setOnClickListener {
                // The position is captured when the dialog is created. Removing the entry, saving
                // the JSON and refreshing the grid keep storage and display in step.
                customAnimationList.removeAt(position)
                val json: String = gson.toJson(customAnimationList)
                SharePref.saveSharedPreferenceStringValue(Constants.customAnimationListJson, json)
                animationMakerAdapter.notifyDataSetChanged()
                customDialogBox.dismiss()
            }

            customDialogBox.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
