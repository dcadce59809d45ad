/*
 * Holds app-wide services behind a static instance: onCreate sets up preferences, the ad SDK,
 * billing and the app-open ad, and screens later call in for content, ads and premium state.
 * Storage work follows one path. resolveStorageUrl turns a reference into a URL,
 * downloadInBackground fetches on one background thread and posts the result to the main thread,
 * and the results land in SharePref or the app's files. Interstitial and rewarded ads are each
 * held one at a time, cleared when shown and reloaded afterwards. Every ad method checks IsPremium
 * first.
 */
package com.galtanix.`fun`.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.galtanix.`fun`.R
import com.galtanix.`fun`.listners.OnDownloadCompleteListener
import com.galtanix.`fun`.listners.OnRewardedAdsCompleteListener
import com.galtanix.`fun`.utils.AppOpenManager
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.storage.FirebaseStorage
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import java.io.File
import java.net.URL
import java.util.concurrent.Executors

/**
 * The Application: sets up preferences, ads, billing and the app-open ad, and serves the content
 * that the screens draw from storage.
 */
class AppController : Application() {
    /**
     * Created on first use, so no storage client exists until a reference is resolved.
     */
    private val storage by lazy { FirebaseStorage.getInstance() }
    /**
     * A single thread, so downloads run one at a time in the order requested.
     */
    private val downloads = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    internal lateinit var appOpenManager: AppOpenManager
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that getInstance works for any code that runs after this point.
        instance = this
        // Initialized before any read of preferences, including isPremium in the ad methods.
        SharePref.initializeSharePref(this)
        MobileAds.initialize(this)
        Purchases.configure(this)
        appOpenManager = AppOpenManager(this)
        appOpenManager.fetchAd()
    }

    /**
     * Read on every call, so a value saved by checkIfUserIsPremiumForThisDevice applies to the
     * next ad request.
     */
    private fun isPremium() = SharePref.getSharedPreferennceBooleanValue(Constants.IsPremium)

    /**
     * Fetches the info JSON into InfoJson and tells the listener, and refreshes MusicJson and the
     * tutorial video's address (WatchTutorialUrl). A file that can't be had leaves the stored value.
     */
    fun downloadChargingFunInfoJSONFile(activity: Activity, listener: OnDownloadCompleteListener) {
        // The listener hears only about the info JSON, and only on success; a failed lookup or
        // fetch means it is never called.
        downloadText(INFO_JSON_REF) {
            SharePref.saveSharedPreferenceStringValue(Constants.InfoJson, it)
            listener.onDownloadComplete()
        }
        // The music list and the tutorial address load alongside and report to no one; callers
        // find them in SharePref later.
        downloadText(MUSIC_JSON_REF) { SharePref.saveSharedPreferenceStringValue(Constants.MusicJson, it) }
        resolveStorageUrl(TUTORIAL_VIDEO_REF) { SharePref.saveSharedPreferenceStringValue(Constants.WatchTutorialUrl, it) }
    }

    /** Resolves ref, runs work on the download thread and hands its result to the main thread. */
    private fun <T> downloadInBackground(ref: String, work: (url: String) -> T, onDone: (T) -> Unit) {
        resolveStorageUrl(ref) { url ->
            downloads.execute {
                // Any exception in work is logged and onDone is skipped, so callers get no failure
                // callback.
                try {
                    val result = work(url)
                    // Posted rather than called directly, so onDone always runs on the main
                    // thread.
                    mainHandler.post { onDone(result) }
                } catch (e: Exception) {
                    Log.d(TAG, "download of $ref failed: $e")
                }
            }
        }
    }

    /**
     * Reads the whole response body as UTF-8 text.
     */
    private fun downloadText(ref: String, onText: (String) -> Unit) = downloadInBackground(ref, { URL(it).readText() }, onText)

    /** A storage reference (gs://bucket/path or a path) gives its download URL; a URL stays itself. */
    fun resolveStorageUrl(ref: String, onUrl: (String) -> Unit) {
        if (ref.startsWith("gs://") || !ref.contains("://")) {
            storage.getReference(ref.replace(BUCKET, "")).downloadUrl
                .addOnSuccessListener { onUrl(it.toString()) }
                .addOnFailureListener { Log.d(TAG, "no download URL for $ref: $it") }
        } else {
            onUrl(ref)
        }
    }

    private fun localImageFile(context: Context, ref: String) =
        File(context.filesDir, "images/" + (Uri.parse(ref).lastPathSegment ?: ref).substringAfterLast('/'))

    /** The saved copy of the image that ref names, or "" when there is none yet. */
    fun getImagesFromLocalStorage(context: Context, ref: String): String {
        val file = localImageFile(context, ref)
        // Only a finished file counts, because a download is renamed into place only after its
        // copy completes.
        return if (file.isFile) file.path else ""
    }

    /** Saves the image that ref (a storage reference or a URL) names in the app's storage. */
    fun downloadAndSaveImagesInLocalStorage(context: Context, ref: String, listener: OnDownloadCompleteListener) {
        val file = localImageFile(context, ref)
        downloadInBackground(ref, { url ->
            file.parentFile?.mkdirs()
            // The copy goes to a ".part" file and is renamed afterwards, so a reader never finds a
            // half-written image under the final name.
            val part = File(file.path + ".part")
            URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
            part.renameTo(file)
        }, { listener.onDownloadComplete() })
    }

    fun setUpInterstetialAds(activity: Activity, onAdLoaded: () -> Unit, onAdFailedToLoad: () -> Unit) {
        // A premium user loads nothing, and neither callback runs.
        if (isPremium()) return
        InterstitialAd.load(activity, getString(R.string.interstitial_ads_id), AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Qualified because the parameter shadows the field of the same name.
                    this@AppController.interstitialAd = interstitialAd
                    onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    onAdFailedToLoad()
                }
            })
    }

    /**
     * Shows the loaded interstitial; onDismiss runs once it is closed, onFailure when none can be
     * shown. A premium user sees none and goes straight on.
     */
    fun showInterstitialAds(activity: Activity, onDismiss: () -> Unit, onFailure: () -> Unit) {
        val ad = interstitialAd
        if (isPremium()) {
            onDismiss()
        } else if (ad == null) {
            setUpInterstetialAds(activity, {}, {})
            onFailure()
        } else {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Each ad is shown only once: the field is cleared on close or on failure, and
                    // a fresh load starts only after a close.
                    interstitialAd = null
                    setUpInterstetialAds(activity, {}, {})
                    onDismiss()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    onFailure()
                }
            }
            ad.show(activity)
        }
    }

    fun setUpRewardedAds(activity: Activity) {
        if (isPremium()) return
        RewardedAd.load(activity, getString(R.string.rewarded_ads_id), AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@AppController.rewardedAd = rewardedAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                }
            })
    }

    /** Shows the loaded rewarded ad; the listener hears only of a reward earned. */
    fun showRewardedAds(activity: Activity, listener: OnRewardedAdsCompleteListener) {
        // With no ad loaded, nothing is shown and the listener is never called; a load starts so
        // that a later attempt can succeed.
        val ad = rewardedAd ?: return setUpRewardedAds(activity)
        // Cleared before showing so the same ad can't be shown twice; the next one loads when this
        // one is dismissed.
        rewardedAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                setUpRewardedAds(activity)
            }
        }
        // The listener runs from the reward callback, not on dismissal, so closing early earns
        // nothing.
        ad.show(activity) { listener.onCompleteListner() }
    }

    /** Sets IsPremium from the billing service's Premium_Monthly entitlement. */
    fun checkIfUserIsPremiumForThisDevice() {
        Purchases.sharedInstance.getPurchaserInfo(object : ReceivePurchaserInfoListener {
            override fun onReceived(purchaserInfo: PurchaserInfo) {
                // A missing entitlement counts as not premium; on error the stored value stays
                // unchanged.
                SharePref.saveSharedPreferenceBooleanValue(
                    Constants.IsPremium, purchaserInfo.entitlements["Premium_Monthly"]?.isActive == true
                )
            }

            override fun onError(error: PurchasesError) {
                Log.d(TAG, "checkIfUserIsPremiumForThisDevice: $error")
            }
        })
    }

    companion object {
        private const val TAG = "AppController"
        private const val BUCKET = "gs://media-bucket.example"
        private const val INFO_JSON_REF = "charging_fun_info.json"
        private const val MUSIC_JSON_REF = "music.json"
        private const val TUTORIAL_VIDEO_REF = "tutorial.mp4"
        private var instance: AppController? = null

        /** Download URLs of thumbnails and videos, keyed by their storage reference. */
        val imageHashMap = HashMap<String, String>()
        val videoHashMap = HashMap<String, String>()

        fun getInstance(): AppController? = instance

        /** The battery level in percent, or null when the system gives no reading. */
        fun getBatteryPercentage(context: Context): Int? {
            // Registering a null receiver returns the sticky battery broadcast without subscribing
            // to later updates.
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return null
            val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Gives the integer percent, rounded down: level 42 of 100 gives 42, and level 1 of 3
            // gives 33. A negative level, or a scale of zero or less, gives null.
            return if (level < 0 || scale <= 0) null else level * 100 / scale
        }
    }
}
