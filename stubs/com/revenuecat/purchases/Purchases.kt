// Billing stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases, not served here). It
// answers unpaid: a purchase fails with an error, and purchaser info and a restore carry no active
// entitlement. Its one offering holds the products of the settings file that the system property
// billing.settings names (default stubs/billing.json), as real SkuDetails of the served billing
// library. Only a test's own call puts an entitlement in activeEntitlements.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class Purchases private constructor() {
    /**
     * Stub-only; the SDK takes entitlements from RevenueCat's backend.
     */
    val activeEntitlements: MutableSet<String> = mutableSetOf()

    fun getOfferings(listener: ReceiveOfferingsListener) {
        try {
            // Read from a local file on each call; the SDK fetches offerings from RevenueCat's
            // servers.
            val products = JSONArray(File(System.getProperty("billing.settings", "stubs/billing.json")).readText())
            val packages = (0 until products.length()).map { Package(SkuDetails(products.getJSONObject(it).toString())) }
            listener.onReceived(Offerings(Offering(packages)))
        } catch (e: Exception) {
            listener.onError(PurchasesError("No offerings: $e"))
        }
    }

    /**
     * No billing screen appears; the SDK launches Google Play's purchase flow.
     */
    fun purchasePackage(activity: Activity, packageToPurchase: Package, listener: MakePurchaseListener) {
        if (activeEntitlements.isEmpty()) {
            listener.onError(PurchasesError("The store is not reachable: nothing was bought"), false)
            return
        }
        val purchase = JSONObject().put("productId", packageToPurchase.product.sku)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseToken", "token-" + System.currentTimeMillis())
        // The purchase carries an empty signature.
        listener.onCompleted(Purchase(purchase.toString(), ""), purchaserInfo())
    }

    fun restorePurchases(listener: ReceivePurchaserInfoListener) = listener.onReceived(purchaserInfo())

    fun getPurchaserInfo(listener: ReceivePurchaserInfoListener) = listener.onReceived(purchaserInfo())

    private fun purchaserInfo() = PurchaserInfo(activeEntitlements.associateWith { EntitlementInfo(true) })

    companion object {
        @JvmStatic
        lateinit var sharedInstance: Purchases
            private set

        @JvmStatic
        fun configure(context: Context): Purchases = Purchases().also { sharedInstance = it }
    }
}

class Offerings(val current: Offering?)

class Offering(val availablePackages: List<Package>)

class Package(val product: SkuDetails)

class PurchaserInfo(val entitlements: Map<String, EntitlementInfo>)

class EntitlementInfo(val isActive: Boolean)

class PurchasesError(val message: String) {
    override fun toString() = "PurchasesError($message)"
}
