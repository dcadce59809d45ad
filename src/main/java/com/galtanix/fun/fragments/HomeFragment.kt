/*
 * Builds the home screen: a battery gauge, one horizontal carousel per category read from a JSON
 * string kept in shared preferences, and an entry for making a custom animation from the user's
 * own video. Layout data is drawn once from the stored JSON in onCreateView and again when
 * AppController reports that a fresh copy has downloaded, so createRecyclerViewDynamically must
 * cope with a container it has already filled. Thumbnails and videos are resolved through a local
 * file, a shared in-memory URL map or a Firebase Storage download URL, and each resolution updates
 * the item in place and then refreshes its adapter. The custom path runs from an ad, through a
 * permission check, to the picker, then the trimmer, and ends in startForResult.
 */
package com.galtanix.`fun`.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.galtanix.`fun`.R
import com.galtanix.`fun`.activities.AnimationActivity
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.adapters.HomeScreenAdapter
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.listners.OnDownloadCompleteListener
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.utils.ChargingDetectService
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref
import com.google.firebase.storage.FirebaseStorage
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

class HomeFragment : Fragment(), PermissionListener {
    private val storage = FirebaseStorage.getInstance()
    /**
     * Paths of trimmed custom videos, saved to shared preferences as a JSON array each time a trim
     * succeeds.
     */
    private var customAnimationList: ArrayList<String> = ArrayList()
    private val gson = Gson()
    val TAG: String = "Home_Frag_TAG"
    /**
     * Picker limits: at most 10 seconds long and 1000 GB, so in practice only the duration limits
     * what can be picked.
     */
    private val videoMaxSize = MemorySize(1000, SizeUnit.GIGABYTE)
    private val videoMaxDuration = Duration(10, TimeUnit.SECONDS)
    /**
     * Reassigned for every category in the loop, so after a load it holds only the last category's
     * adapter.
     */
    private lateinit var homeScreenAdapter: HomeScreenAdapter
    /**
     * Stays null until onCreateView, so a permission check requested before then does nothing.
     */
    private var tedPermission: TedPermission.Builder? = null
    private lateinit var homeActivity: HomeActivity

    private fun addDataToList() {
        // When saved JSON exists, the whole list is replaced by the decoded one, so the empty
        // placeholder at index 0 survives only when nothing has been saved yet.
        customAnimationList.clear()
        customAnimationList.add(0, "")
        val json =
            SharePref.getSharePreferenceStringValue(Constants.customAnimationListJson)
        if (json.isNotEmpty()) {
            customAnimationList = gson.fromJson(json)
        }
    }

    private fun createRecyclerViewDynamically(
        view: View, chargingFunInfoModel: ChargingFunInfoModel
    ) {
        // On a reload the first child is a generated category title; the custom entry then sits at index 2
        var makeYourOwnAnimationRel =
            view.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(0)
        // A child added at runtime has no id, so View.NO_ID means the first child is a generated
        // title from an earlier load, not the inflated custom entry.
        if (makeYourOwnAnimationRel.id == View.NO_ID) {
            makeYourOwnAnimationRel =
                view.findViewById<LinearLayout>(R.id.linearLayout).getChildAt(2)
        }
        if (view.findViewById<LinearLayout>(R.id.linearLayout).childCount > 0) {
            view.findViewById<LinearLayout>(R.id.linearLayout).removeAllViews()
        }
        // Each category adds two children, a title and then its carousel, so index 2 is the slot
        // just after the first category's carousel.
        for (element in chargingFunInfoModel.data) {
            val recyclerView = RecyclerView(homeActivity)
            val textView = TextView(homeActivity)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Margins and the 1000 carousel height below are raw pixels, not dp, so they look
            // different on different screen densities.
            params.setMargins(50, 10, 50, 10)
            textView.layoutParams = params
            textView.text = element.category
            textView.includeFontPadding = false
            textView.typeface = ResourcesCompat.getFont(homeActivity, R.font.poppins_medium)
            textView.textSize = 20f
            textView.setTextColor(resources.getColor(R.color.white))
            val recyclerLayoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000)

            recyclerLayoutParams.setMargins(0, 10, 0, 10)
            recyclerView.layoutParams = recyclerLayoutParams
            // Each carousel gets its own adapter, and the same adapter is handed to
            // setImageAndVideo so that URL updates refresh only this category.
            homeScreenAdapter = HomeScreenAdapter(
                homeActivity,
                element.contents,
                object : OnRcViewItemClickListener {
                    // The listener captures this loop's element, so position indexes into this
                    // category's contents and not into another category's.
                    override fun onItemClick(position: Int) {
                        startActivity(
                            Intent(
                                homeActivity, AnimationActivity::class.java
                            ).putExtra("data", element.contents[position])
                        )
                    }
                })
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager =
                LinearLayoutManager(homeActivity, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = homeScreenAdapter
            view.findViewById<LinearLayout>(R.id.linearLayout).addView(textView)
            view.findViewById<LinearLayout>(R.id.linearLayout).addView(recyclerView)
            setImageAndVideo(element, homeScreenAdapter)
        }
        // The custom entry is detached by removeAllViews and then put back after the first
        // category, so it keeps its click listener from onCreateView.
        view.findViewById<LinearLayout>(R.id.linearLayout)
            .addView(makeYourOwnAnimationRel, 2)
    }

    private fun isPermissionGranted(): Boolean {
        // True only when both storage permissions are granted; if either one is missing, the
        // caller falls back to the permission dialog.
        return !(ContextCompat.checkSelfPermission(
            homeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            homeActivity, Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED)
    }

    private fun loadVideo(filepath: String) {
        Log.d("loadVideo", "loadVideo: $filepath")
        // The trimmer sends its result to startForResult; a file path is wrapped as a file URI
        // because the trimmer takes a URI string.
        TrimVideo.activity(Uri.fromFile(File(filepath)).toString()).setHideSeekBar(true)
            .start(this, startForResult)
    }

    private fun pickVideo() {
        // Low quality plus the duration and size caps is passed to the picker, and UriTransformer
        // turns the picked URI into a file path; a null path is ignored and errors are only
        // logged.
        RxMediaPicker.builder(homeActivity).pick(Purpose.Pick.VIDEO)
            .videoQuality(Quality(VideoIntentBuilder.VideoQuality.LOW))
            .videoMaxDuration(videoMaxDuration).videoMaxSize(videoMaxSize).build()
            .compose(UriTransformer.filepath(homeActivity)).subscribe({ filepath ->
                filepath?.let {
                    loadVideo(filepath)
                }
            }, { Log.e("pickVideo", "pickVideo: $it") })
    }

    private fun setImageAndVideo(
        element: ChargingFunInfoModel.Data, adapter: HomeScreenAdapter
    ) {
        for (item in element.contents) {
            val storedImagePath =
                AppController.getInstance()?.getImagesFromLocalStorage(
                    homeActivity, item.thumb_ref
                )
            // An empty local path means the thumbnail has not been saved yet; any other value is
            // used directly as a file URI in the else branch.
            if (storedImagePath.equals("", true)) {
                // imageHashMap is keyed by the original storage reference, so a URL resolved once
                // is reused across reloads without another network call.
                if (AppController.imageHashMap.containsKey(item.thumb_ref)) {
                    item.thumb_ref = AppController.imageHashMap[item.thumb_ref] as String
                    adapter.notifyDataSetChanged()
                } else {
                    // The bucket prefix is removed so that getReference gets a path relative to
                    // the default bucket.
                    val imageRef = storage.getReference(item.thumb_ref.replace("gs://media-bucket.example",""))
                    imageRef.downloadUrl.addOnSuccessListener { uri ->
                        AppController.imageHashMap[item.thumb_ref] = uri.toString()
                        item.thumb_ref = uri.toString()
                        adapter.notifyDataSetChanged()
                    }
                }
                // The reference is kept as it is now: the asynchronous success listener above may
                // replace item.thumb_ref before the download completes, and the file is saved
                // under this one.
                val thumbRef = item.thumb_ref
                AppController.getInstance()?.downloadAndSaveImagesInLocalStorage(
                    homeActivity,
                    thumbRef,
                    object : OnDownloadCompleteListener {
                        override fun onDownloadComplete() {
                            // The file is looked up again under the captured reference; the
                            // non-null assertion throws if AppController's instance is null at
                            // that point.
                            val savedImagePath = AppController.getInstance()
                                ?.getImagesFromLocalStorage(homeActivity, thumbRef)!!
                            item.thumb_ref = Uri.fromFile(File(
                                savedImagePath
                            )).toString()
                            adapter.notifyDataSetChanged()
                        }
                    })
            } else {
                item.thumb_ref = Uri.fromFile(
                    File(
                        AppController.getInstance()?.getImagesFromLocalStorage(
                            homeActivity, item.thumb_ref
                        )!!
                    )
                ).toString()
                adapter.notifyDataSetChanged()
            }
            // The storage reference is copied before video_ref may be replaced by a download URL,
            // so the item keeps both.
            item.original_video_ref = item.video_ref
            val video = storage.getReference(item.video_ref.replace("gs://media-bucket.example",""))
            // Unlike thumbnails, videos are not saved locally here; only their download URLs are
            // cached in videoHashMap.
            if (AppController.videoHashMap.containsKey(item.video_ref)) {
                item.video_ref = AppController.videoHashMap[item.video_ref] as String
                adapter.notifyDataSetChanged()
            } else {
                video.downloadUrl.addOnSuccessListener { uri ->
                    AppController.videoHashMap[item.video_ref] = uri.toString()
                    item.video_ref = uri.toString()
                    adapter.notifyDataSetChanged()
                }
            }

        }
    }

    fun fetchDataFromInfoJsonAndSetUpRecyclerView(
        view: View,
    ) {
        // Any parse or layout exception is printed and swallowed, so bad stored JSON leaves the
        // screen as it was rather than crashing.
        try {
            val json = SharePref.getSharePreferenceStringValue(Constants.InfoJson)
            if (json.isNotEmpty()) {
                val chargingFunInfoModel =
                    gson.fromJson(json, ChargingFunInfoModel::class.java)
                createRecyclerViewDynamically(view, chargingFunInfoModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The reified type lets TypeToken keep the element type, so a JSON string such as ["a","b"]
     * decodes into an ArrayList<String> without the caller building a Type.
     */
    internal inline fun <reified T : Any> Gson.fromJson(json: String): T {
        val type = object : TypeToken<T>() {}.type
        return this.fromJson<T>(json, type)
    }

    /**
     * Registered in a property initializer because a fragment must register result launchers
     * before it is created; registering later, such as in a click handler, throws.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // The whole list, including any earlier entries, is written back, so a saved list
                // of two paths becomes three after one more trim.
                val uri = Uri.parse(TrimVideo.getTrimmedVideoPath(result.data))
                customAnimationList.add(uri.toString())
                val json = gson.toJson(customAnimationList)
                SharePref.saveSharedPreferenceStringValue(Constants.customAnimationListJson, json)
                // The trimmed URI is used for all three reference fields of the Content, so
                // AnimationActivity gets a local file for thumbnail, video and original.
                startActivity(
                    Intent(
                        homeActivity, AnimationActivity::class.java
                    ).putExtra(
                        "data", ChargingFunInfoModel.Data.Content(
                            "custom",
                            0,
                            1,
                            uri.toString(),
                            uri.toString(),
                            uri.toString(),
                        )
                    )
                )
                Log.d("Trimmed path", "Trimmed path:: $uri")
            } else {
                LogMessage.v("videoTrimResultLauncher data is null")
            }
        }

    /**
     * Runs after the interstitial is dismissed or fails to show, so the flow goes on whatever the
     * ad does.
     */
    fun makeYourOwnAnimation() {
        if (isPermissionGranted()) {
            pickVideo()
        } else {
            tedPermission?.check()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_frag_layout, container, false)
        // The cast throws if this fragment is hosted by any activity other than HomeActivity;
        // every later use of homeActivity depends on it.
        homeActivity = activity as HomeActivity
        tedPermission = TedPermission.with(homeActivity)
            .setPermissionListener(this@HomeFragment).setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            ).setDeniedMessage("Please grant permissions").setDeniedCloseButtonText("OK")
        AppController.getInstance()?.checkIfUserIsPremiumForThisDevice()
        AppController.getInstance()?.setUpInterstetialAds(homeActivity, {

        }, {

        })
        AppController.getInstance()?.setUpRewardedAds(homeActivity)
        // Draws at once from the cached JSON, then draws again when the download finishes; the
        // second call finds a filled container, which createRecyclerViewDynamically handles.
        fetchDataFromInfoJsonAndSetUpRecyclerView(view)
        AppController.getInstance()
            ?.downloadChargingFunInfoJSONFile(homeActivity, object : OnDownloadCompleteListener {
                override fun onDownloadComplete() {
                    fetchDataFromInfoJsonAndSetUpRecyclerView(view)
                }
            })
        val percentage = AppController.getBatteryPercentage(homeActivity)
        view.findViewById<CircularProgressIndicator>(R.id.circularProgress).apply {
            maxProgress = 100.0
            // When the battery level cannot be read, the gauge keeps its default progress.
            if (percentage != null) {
                currentProgress = percentage.toDouble()
            }
        }
        ContextCompat.startForegroundService(
            homeActivity, Intent(
                homeActivity, ChargingDetectService::class.java
            )
        )
        // Must run before any trim result arrives, or the saved list would be overwritten by one
        // holding only the new entry.
        addDataToList()
        view.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel).setOnClickListener {
            AppController.getInstance()?.showInterstitialAds(homeActivity, {
                Log.d(TAG, "onCreateView: adDismissListener")
                makeYourOwnAnimation()
            }, {
                Log.d(TAG, "onCreateView: adFailureListener")
                makeYourOwnAnimation()
            })
        }
        return view
    }

    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
        Log.d("onPermissionDenied", "onPermissionDenied: $deniedPermissions")
    }

    override fun onPermissionGranted() {
        // Called by TedPermission only after the user grants both permissions, which resumes the
        // same picking step as the already-granted path.
        pickVideo()
    }

    override fun onResume() {
        super.onResume()
        activity?.findViewById<TextView>(R.id.headerTv)?.text = getString(R.string.app_name)
        // All bottom tabs are cleared first, then the home icon is set, so returning from another
        // tab shows home as selected.
        homeActivity.unSelectAllBottomTab()
        homeActivity.findViewById<ImageView>(R.id.imgHome)
            .setImageResource(R.drawable.ic_home_selected)

    }
}
