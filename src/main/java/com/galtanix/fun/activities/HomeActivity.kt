/*
 * Hosts three tabs in one container and swaps fragments when bottom-bar cells are tapped. On a
 * fresh start it shows the home tab, and for a user without IsPremium it also opens
 * SubscriptionActivity on top.
 */
package com.galtanix.`fun`.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galtanix.`fun`.R
import com.galtanix.`fun`.fragments.AnimationMakerFragment
import com.galtanix.`fun`.fragments.BatteryTipsFragment
import com.galtanix.`fun`.fragments.HomeFragment
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.SharePref

/**
 * The launcher: a header, the tab shown in the container and a bottom bar of three tabs. Each tab's
 * fragment sets the header and marks its own icon when it resumes.
 */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setBottomTabClicks()
        // On recreation the fragment manager restores the current tab itself, so a new one is not
        // added and the subscription screen is not shown again.
        if (savedInstanceState == null) {
            showFragment(HomeFragment())
            // Shown once at launch to a user who is not premium.
            if (!SharePref.getSharedPreferennceBooleanValue(Constants.IsPremium)) {
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }
        }
    }

    private fun setBottomTabClicks() {
        (findViewById<ImageView>(R.id.imgHome).parent as View).setOnClickListener {
            showFragment(HomeFragment())
        }
        (findViewById<ImageView>(R.id.imgAnimationMaker).parent as View).setOnClickListener {
            showFragment(AnimationMakerFragment())
        }
        (findViewById<ImageView>(R.id.imgBatteryTips).parent as View).setOnClickListener {
            showFragment(BatteryTipsFragment())
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace keeps a single tab fragment in the container. Every tap builds a new one, even
        // for the tab already shown, and nothing goes onto the back stack.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }

    /**
     * Resets all three icons so the tab that resumes can then mark only its own.
     */
    fun unSelectAllBottomTab() {
        findViewById<ImageView>(R.id.imgHome).setImageResource(R.drawable.ic_home_unselected)
        findViewById<ImageView>(R.id.imgAnimationMaker).setImageResource(R.drawable.ic_battery_charching_unselected)
        findViewById<ImageView>(R.id.imgBatteryTips).setImageResource(R.drawable.ic_lightbulb_unselected)
    }
}
