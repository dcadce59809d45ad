/*
 * Shows a looping video paywall that loads the current offering's packages, shows the monthly
 * price, and lets the user buy or restore the subscription. onCreate starts an asynchronous
 * offerings fetch that fills availableInAppPackages and then calls setData. The continue button
 * later looks up a package in that same list by its store product title, so a tap before the fetch
 * returns finds nothing and shows a toast. Both a completed purchase and a restore check the
 * "Premium_Monthly" entitlement, save "IsPremium" in SharePref, ask AppController to re-check
 * premium status and close the screen. The skip button appears only after a delay read from
 * SharePref.
 */
package com.galtanix.`fun`.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.galtanix.`fun`.R
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.utils.FullScreenVideoView
import com.galtanix.`fun`.utils.SharePref
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import kotlinx.android.synthetic.main.activity_subscription.*

class SubscriptionActivity : AppCompatActivity() {

    // Written only by getInAppPackages' onReceived, which clears it and refills it each time;
    // setData and getPackage read it and match entries by product title.
    var availableInAppPackages: ArrayList<Package> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        // The fetch returns later, so the price label and package list are filled after the video
        // and buttons are already set up.
        getInAppPackages()
        playVideo()
        buttonClicks()
        skipBtnDelayCheck()
    }

    private fun buttonClicks() {
        skipBtn.setOnClickListener {
            finish()
        }
        eulaBtn.setOnClickListener {
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.legal-pages.example/terms"))
                startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        privacyPolicyBtn.setOnClickListener {
            try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.legal-pages.example/privacy"))
                startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        restoreBtn.setOnClickListener {
            restorePurchase()
        }
        continueBtn.setOnClickListener {
            // The key is the full store title, not the product id; the result is null if offerings
            // have not arrived, the fetch failed, or no title matches.
            val packageV = getPackage("com.chargingfun.monthly (Charging Fun - Charging Animation & Pika! Show)")
            if (packageV != null) {
                requestPurchase(packageV, "com.chargingfun.monthly")
            } else {
                Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun playVideo() {
        val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.subscription_video)
        videoView.visibility = View.VISIBLE
        val mediaController = MediaController(this)
        // The controller is attached but hidden, so no playback controls appear over the video.
        mediaController.visibility = View.GONE
        videoView.setMediaController(mediaController)
        videoView.setVideoURI(uri)
        videoView.requestFocus()
        // Playback starts only once the media is prepared, and looping is set on the MediaPlayer
        // so the video repeats with no completion handling.
        videoView.setOnPreparedListener { mp ->
            videoView.start()
            mp.isLooping = true
        }
        // Returning true marks the error as handled, so VideoView shows no default error dialog
        // and the screen stays usable without the video.
        videoView.setOnErrorListener { mediaPlayer, i, i2 -> true }

    }

    // Checks every package and writes the price of the one whose title matches; if several match,
    // the last one wins, and if none match, the label keeps its layout text.
    private fun setData() {
        try {
            for (x in 0 until availableInAppPackages.size) {
                val product: SkuDetails = availableInAppPackages[x].product
                if (product.title.equals("com.chargingfun.monthly (Charging Fun - Charging Animation & Pika! Show)",
                        ignoreCase = true)
                ) {
                    // A store price string such as "$4.99" gives "1 Month: $4.99".
                    oneMonthPriceTv.text = "1 Month: ${product?.price}"
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // The skip button shows up only after the configured delay (in seconds)
    private fun skipBtnDelayCheck() {
        val delayTime: Int = SharePref.getSharedPreferenceIntValue("CloseBtnDelayTiming") * 1000
        Handler().postDelayed({
            skipBtn.visibility = View.VISIBLE
        }, delayTime.toLong())
    }

    fun getInAppPackages() {
        Purchases.sharedInstance.getOfferings(object : ReceiveOfferingsListener {
            // Errors are only logged, so the list stays as it was and the continue button falls
            // through to its toast.
            override fun onError(error: PurchasesError) {
                Log.d("getInAppPackages", "getInAppPackages: $error")
            }

            override fun onReceived(offerings: Offerings) {
                // With no current offering, both the list and the price label are left unchanged.
                if (offerings.current != null) {
                    availableInAppPackages.clear()
                    availableInAppPackages.addAll(offerings.current!!.availablePackages)
                    setData()
                }
            }
        })
    }

    // Linear, case-insensitive title search that returns the first match, or null when nothing
    // matches or an exception is caught.
    fun getPackage(packageName: String): Package? {
        try {
            for (x in 0 until availableInAppPackages.size) {
                val product: SkuDetails = availableInAppPackages[x].product
                if (product.title.equals(packageName,
                        ignoreCase = true)
                ) {
                    return availableInAppPackages[x]
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun requestPurchase(aPackage: Package, packageName: String) {
        Purchases.sharedInstance.purchasePackage(this,
            aPackage,
            object : MakePurchaseListener {
                // Every error, including a user cancellation, is only printed, and the screen
                // stays open.
                override fun onError(error: PurchasesError, userCancelled: Boolean) {
                    println(error)
                }

                override fun onCompleted(purchase: Purchase, purchaserInfo: PurchaserInfo) {
                    try {
                        // The !! throws when no entitlement has this key; the catch below swallows
                        // it, so the purchase ends without setting the premium flag or closing.
                        val entitlementInfo: EntitlementInfo = purchaserInfo.entitlements["Premium_Monthly"]!!
                        // An inactive entitlement leaves the flag and the screen unchanged.
                        if (entitlementInfo.isActive) {
                            SharePref.saveSharedPreferenceBooleanValue("IsPremium", true)
                            // If getInstance() returns null the re-check is skipped, but the flag
                            // is already saved and the screen still closes.
                            AppController.getInstance()?.checkIfUserIsPremiumForThisDevice()
                            finish()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    fun restorePurchase() {
        Purchases.sharedInstance.restorePurchases(object : ReceivePurchaserInfoListener {
            // Restore errors are dropped silently, with no log or message.
            override fun onError(error: PurchasesError) {}
            override fun onReceived(purchaserInfo: PurchaserInfo) {
                try {
                    // Uses the same entitlement key and steps as a completed purchase; a missing
                    // key throws here and is caught below.
                    val entitlementInfo: EntitlementInfo = purchaserInfo.entitlements["Premium_Monthly"]!!
                    if (entitlementInfo.isActive) {
                        SharePref.saveSharedPreferenceBooleanValue("IsPremium", true)
                        AppController.getInstance()?.checkIfUserIsPremiumForThisDevice()
                        finish()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
