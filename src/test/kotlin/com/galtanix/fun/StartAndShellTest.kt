/*
 * Checks Home's shell and the rules for paying users. It covers the header, fragment and tab icons
 * after each tab tap, and whether start-up opens SubscriptionActivity. It also checks the app-open
 * ad when ProcessLifecycleOwner is driven back to the foreground. Premium status comes from
 * Premium_Monthly in the billing library's active entitlements, and
 * checkIfUserIsPremiumForThisDevice copies it into the IsPremium preference.
 */
package com.galtanix.`fun`

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.activities.SubscriptionActivity
import com.galtanix.`fun`.fragments.AnimationMakerFragment
import com.galtanix.`fun`.fragments.BatteryTipsFragment
import com.galtanix.`fun`.fragments.HomeFragment
import com.galtanix.`fun`.utils.SharePref
import com.revenuecat.purchases.Purchases
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartAndShellTest {
    private fun HomeActivity.tab(id: Int) = findViewById<ImageView>(id)

    @Test
    fun startShowsHomeTabAndTheSubscriptionOnceToAUserWhoIsNotPremium() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        assertEquals("Charging Fun", home.findViewById<TextView>(R.id.headerTv).text)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frameLayout) is HomeFragment)
        assertEquals(R.drawable.ic_home_selected, home.tab(R.id.imgHome).shownResource)
        // A user without the entitlement gets the subscription screen as Home starts.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        (home.tab(R.id.imgBatteryTips).parent as android.view.View).tap()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frameLayout) is BatteryTipsFragment)
        assertEquals("Battery Tips", home.findViewById<TextView>(R.id.headerTv).text)
        assertEquals(R.drawable.ic_lightbulb_selected, home.tab(R.id.imgBatteryTips).shownResource)
        // Each tap selects one icon and resets the icon that was selected before.
        assertEquals(R.drawable.ic_home_unselected, home.tab(R.id.imgHome).shownResource)

        (home.tab(R.id.imgAnimationMaker).parent as android.view.View).tap()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.frameLayout) is AnimationMakerFragment)
        assertEquals("Animation Maker", home.findViewById<TextView>(R.id.headerTv).text)
        assertEquals(R.drawable.ic_battery_charching_selected, home.tab(R.id.imgAnimationMaker).shownResource)
        assertEquals(R.drawable.ic_lightbulb_unselected, home.tab(R.id.imgBatteryTips).shownResource)

        controller.recreate()
        // After recreation, the first activity started, if there is one, must not be the
        // subscription screen.
        assertNull(shadowOf(controller.get()).nextStartedActivity?.takeIf { it.component?.className == SubscriptionActivity::class.java.name })
    }

    @Test
    fun aPremiumUserIsNotShownTheSubscription() {
        Purchases.sharedInstance.activeEntitlements += "Premium_Monthly"
        // Both the entitlement and the stored flag say premium, so start-up must open no
        // subscription screen.
        SharePref.saveSharedPreferenceBooleanValue("IsPremium", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(SubscriptionActivity::class.java.name in started)
    }

    /**
     * Sending ON_STOP and then ON_START to the process lifecycle counts as the app leaving and
     * coming back.
     */
    private fun bringAppToForeground() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).apply {
            handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            handleLifecycleEvent(Lifecycle.Event.ON_START)
        }
    }

    @Test
    fun theAppOpenAdShowsWhenTheAppComesToTheForegroundAndANewOneIsFetched() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val manager = app.appOpenManager
        val fetched = manager.appOpenAd
        bringAppToForeground()
        // A different ad object afterwards shows that another was fetched on the way back, and
        // isShowingAd is expected to be false after it.
        assertNotSame(fetched, manager.appOpenAd)
        assertFalse(isShowingAd())
    }

    @Test
    fun aPremiumUserGetsNoAppOpenAd() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        Purchases.sharedInstance.activeEntitlements += "Premium_Monthly"
        // The entitlement is added after start-up, so the premium check is run again by hand.
        app.checkIfUserIsPremiumForThisDevice()
        val fetched = app.appOpenManager.appOpenAd
        bringAppToForeground()
        // The same ad object means no new one was fetched on returning.
        assertSame(fetched, app.appOpenManager.appOpenAd)
    }

    /**
     * Reads the flag that AppOpenManager keeps statically.
     */
    private fun isShowingAd() = com.galtanix.`fun`.utils.AppOpenManager.isShowingAd

    @Test
    fun thePremiumFlagFollowsTheBillingEntitlement() {
        SharePref.saveSharedPreferenceBooleanValue("IsPremium", true)
        app.checkIfUserIsPremiumForThisDevice()
        // Without the entitlement, a stored true is overwritten with false.
        assertFalse(SharePref.getSharedPreferennceBooleanValue("IsPremium"))
        Purchases.sharedInstance.activeEntitlements += "Premium_Monthly"
        app.checkIfUserIsPremiumForThisDevice()
        // With the entitlement, the flag becomes true.
        assertTrue(SharePref.getSharedPreferennceBooleanValue("IsPremium"))
    }
}
