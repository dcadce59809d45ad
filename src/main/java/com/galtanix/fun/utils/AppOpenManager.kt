package com.galtanix.`fun`.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.galtanix.`fun`.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Loads app open ads and keeps track of the current activity. */
class AppOpenManager(mApplication: Application) : LifecycleObserver {

/** Inner variable that stores the app open ad object. */
internal var appOpenAd: AppOpenAd? = null
private val LOG_TAG = "AppOpenManager"
private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

/**
 * Keep track of the application instance in order to register
 * for activity lifecycle callbacks.
 */
private var myApplication: Application? = null
private var currentActivity: Activity? = null

/**
 * Registration happens once per instance, so creating several managers stacks duplicate observers
 * and callbacks.
 */
init {
    this.myApplication = mApplication
    // Observes the whole process lifecycle, not one activity, so onStart runs when the app returns
    // to the foreground.
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    this.myApplication?.registerActivityLifecycleCallbacks(object :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Every created, started or resumed activity becomes current, so the last one to reach
            // any of these states wins.
            currentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Clears only when the destroyed activity is the current one; a newer one stays.
            if (currentActivity == activity) currentActivity = null
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
        }

        override fun onActivityStarted(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityStopped(activity: Activity) {
        }
    })
}

/**
 * These public methods mirror the registered callbacks but are not hooked to anything here; they
 * only run if called directly.
 */
fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

fun onActivityDestroyed(activity: Activity?) {
    if (currentActivity == activity) currentActivity = null

}

fun onActivityPaused(activity: Activity?) {}

fun onActivityResumed(activity: Activity) {
    currentActivity = activity
}

fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {}

fun onActivityStarted(activity: Activity) {
    currentActivity = activity
}

fun onActivityStopped(activity: Activity?) {

}

/** Create a new ad request. */
private fun getAdRequest(): AdRequest {
    return AdRequest.Builder().build()
}

/**
 * Loads at most one ad at a time; a cached ad blocks any further request.
 */
fun fetchAd() {

    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
        return
    }

    // A new callback replaces the previous one on every fetch.
    loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

        /**
         * Called when an app open ad has loaded.
         *
         * @param ad the loaded app open ad.
         */
        override fun onAdLoaded(ad: AppOpenAd) {
            appOpenAd = ad
        }

        /**
         * Called when an app open ad has failed to load.
         *
         * @param loadAdError the error.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.d(LOG_TAG, "onAdFailedToLoad ." + loadAdError)
        }
    }
    // Uses a plain request with no extra targeting.
    val request = getAdRequest()
    // Requests a portrait ad using the unit id stored in string resources.
    AppOpenAd.load(
        myApplication, myApplication?.getString(R.string.app_open_ads_id),
        request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
    )
}

/** Check if ad exists and can be shown. */
fun isAdAvailable(): Boolean {
    // Only checks that an ad is cached, not how old it is.
    return appOpenAd != null
}

@OnLifecycleEvent(Lifecycle.Event.ON_START)
fun onStart() {
    Log.d(LOG_TAG, "onStart")
    showAdIfAvailable()
}

/**
 * Shared by every instance, so the visible state is process-wide.
 */
companion object {
    /** Whether an app open ad is currently visible. */
    internal var isShowingAd = false


}

/** Shows the kept ad over the current activity, or fetches one; a premium user sees none. */
fun showAdIfAvailable() {
    if (SharePref.getSharedPreferennceBooleanValue(Constants.IsPremium)) {
        return
    }
    val activity = currentActivity
    if (!isShowingAd && isAdAvailable() && activity != null) {
        appOpenAd?.fullScreenContentCallback = ShowAdFullScreenContentCallback(this)
        appOpenAd?.show(activity)
    } else {
        fetchAd()
    }
}
}
