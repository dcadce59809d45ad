/*
 * Opens SubscriptionActivity and checks the billing offering, the purchase and restore answers,
 * the timed skip button and the legal link. Every tap goes through tap(), so posted work has run
 * before each check.
 */
package com.galtanix.`fun`

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galtanix.`fun`.activities.SubscriptionActivity
import com.galtanix.`fun`.utils.FullScreenVideoView
import com.galtanix.`fun`.utils.SharePref
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    private fun open() = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()

    private fun SubscriptionActivity.tapOn(id: Int) = findViewById<View>(id).tap()

    @Test
    fun theOfferingFillsThePriceAndUnpaidAnswersKeepTheScreenOpen() {
        val screen = open()
        // The one-month price text comes from the offering.
        assertEquals("1 Month: $4.99", screen.findViewById<TextView>(R.id.oneMonthPriceTv).text)
        val video = shadowOf(screen.findViewById<FullScreenVideoView>(R.id.videoView)).videoURIString
        // The background video plays from the app's raw resource, addressed by package name and
        // resource id.
        assertEquals("android.resource://com.galtanix.fun/" + R.raw.subscription_video, video)
        screen.tapOn(R.id.continueBtn)
        screen.tapOn(R.id.restoreBtn)
        assertFalse(screen.isFinishing)
        // Without Premium_Monthly, both purchase and restore leave the screen open and the flag
        // unset.
        assertFalse(SharePref.getSharedPreferennceBooleanValue("IsPremium"))
    }

    @Test
    fun aCompletedPurchaseWithTheEntitlementSetsPremiumAndClosesTheScreen() {
        val screen = open()
        Purchases.sharedInstance.activeEntitlements += "Premium_Monthly"
        screen.tapOn(R.id.continueBtn)
        assertTrue(SharePref.getSharedPreferennceBooleanValue("IsPremium"))
        assertTrue(screen.isFinishing)
        val restored = open()
        restored.tapOn(R.id.restoreBtn)
        // Restore on a new screen also finishes it, because the entitlement is still active.
        assertTrue(restored.isFinishing)
    }

    @Test
    fun skipShowsAfterTheStoredDelayAndTheLegalLinksOpenTheBrowser() {
        SharePref.saveSharedPreferenceIntValue("CloseBtnDelayTiming", 3)
        val screen = open()
        // The stored delay is in seconds: after two of the three, the skip button is still
        // invisible, and after the third it shows.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.skipBtn).visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.skipBtn).visibility)
        screen.tapOn(R.id.eulaBtn)
        val browser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The EULA button opens the terms page through ACTION_VIEW.
        assertEquals("https://www.legal-pages.example/terms", browser.dataString)
        screen.tapOn(R.id.skipBtn)
        assertTrue(screen.isFinishing)
    }
}
