/*
 * Shows the current battery level and a list of ten battery-saving tips, each with a done flag
 * stored in shared preferences under the tip's title string. onCreateView builds the list with
 * setData, wires the RecyclerView and its click listener through setupRecycleView, then fills the
 * percentage text and the circular indicator. A click requests an interstitial ad, flips that
 * tip's stored boolean, rebuilds every entry from preferences and asks the adapter to redraw. The
 * list instance given to the adapter is cleared and refilled in place, never replaced by a new
 * list. onResume updates the host activity's header and bottom tab, and relies on homeActivity
 * having been set in onCreateView.
 */
package com.galtanix.`fun`.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.galtanix.`fun`.R
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.adapters.BatteryTipsAdapter
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.utils.SharePref

class BatteryTipsFragment : Fragment() {

    /**
     * Each entry is Triple(Pair(icon drawable, background drawable), Pair(title, saved flag),
     * subtitle); the title string is also the preferences key for its flag, so display text and
     * lookup always come from the same resource.
     */
    private var batteryTipsList: ArrayList<Triple<Pair<Int, Int>, Pair<String, Boolean>, String>> =
        arrayListOf()
    /**
     * Assigned in setupRecycleView; the click listener refers back to it, which works because
     * clicks can only arrive after the adapter has been built and attached.
     */
    private lateinit var batteryTipsAdapter: BatteryTipsAdapter
    /**
     * Set in onCreateView by casting the host activity, so this fragment must live inside
     * HomeActivity or the cast throws ClassCastException; onResume uses it without a null check.
     */
    private lateinit var homeActivity: HomeActivity
    /**
     * Clears the list and appends ten entries in a fixed order, reading each flag from preferences
     * at call time, so calling it again picks up any toggled value; the order here decides which
     * entry a click position refers to.
     */
    private fun setData() {
        batteryTipsList.clear()
        // getString needs the fragment to be attached to a context, which holds in both callers,
        // onCreateView and the click handler.
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.sky_blue_rounded_solid),
                Pair(
                    getString(R.string.check_battery_usage), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.check_battery_usage)
                    )
                ), "Find the battery killers"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__layers, R.drawable.dark_pink_rounded_solid),
                Pair(
                    getString(R.string.stop_motion), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.stop_motion)
                    )
                ), "Disable some Android visual effects"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.yellow_rounded_solid),
                Pair(
                    getString(R.string.auto_lock_sooner), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.auto_lock_sooner)
                    )
                ), "Shorten the time your Android stays on"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.green_rounded_solid),
                Pair(
                    getString(R.string.low_power_mode), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.low_power_mode)
                    )
                ), "Enable Low Power for extra battery"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.blue_rounded_solid),
                Pair(
                    getString(R.string.restrict_notifications),
                    SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.restrict_notifications)
                    )
                ), "Reduce new messages and app alerts"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.light_orange_rounded_solid),
                Pair(
                    getString(R.string.background_refresh),
                    SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.background_refresh)
                    )
                ), "Reduce new messages and app alerts"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__flame, R.drawable.red_rounded_solid),
                Pair(
                    getString(R.string.over_heating), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.over_heating)
                    )
                ), "Avoid extreme ambient temperatures"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.light_pink_rounded_solid),
                Pair(
                    getString(R.string.limit_connections),
                    SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.limit_connections)
                    )
                ), "Shut of Bluetooth"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.violet_rounded_solid),
                Pair(
                    getString(R.string.flight_mode), SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.flight_mode)
                    )
                ), "Activate flight mode in low signal areas"
            )
        )
        batteryTipsList.add(
            Triple(
                Pair(R.drawable.ic__bar_chart, R.drawable.grey_rounded_solid),
                Pair(
                    getString(R.string.check_google_assistant),
                    SharePref.getSharedPreferennceBooleanValue(
                        getString(R.string.check_google_assistant)
                    )
                ), "Don't keep using Google Assistant in the background"
            )
        )
    }

    /**
     * Configures a vertical list, default change animations and setHasFixedSize(true), which tells
     * RecyclerView that content changes do not change its own size, then builds the adapter over
     * the shared list.
     */
    private fun setupRecycleView(v: View) {
        v.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(homeActivity)
        v.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        v.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        // The adapter gets the same batteryTipsList object that setData later refills, so
        // notifyDataSetChanged below shows the new values.
        batteryTipsAdapter = BatteryTipsAdapter(homeActivity, batteryTipsList, object :
            OnRcViewItemClickListener {
            // The position indexes batteryTipsList, and the entry's title is compared
            // case-insensitively against each tip string in turn; the first match is toggled. If
            // no title matches, nothing is saved but the list is still rebuilt. Example: clicking
            // position 1 (stop_motion) whose stored flag is false saves true, and setData then
            // reads true for index 1.
            override fun onItemClick(position: Int) {
                // The safe call skips the ad when getInstance returns null; both callbacks are
                // empty lambdas, so the toggle below does not wait on or react to them.
                AppController.getInstance()?.showInterstitialAds(homeActivity, {}, {})
                // Toggle the saved state of the clicked tip
                if (batteryTipsList[position].second.first.equals(
                        getString(R.string.check_battery_usage),
                        ignoreCase = true
                    )
                ) {
                    // Reads the current value and writes its opposite, which is the same as
                    // storing the negation; every branch below repeats this pattern for its own
                    // key.
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.check_battery_usage))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.check_battery_usage), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.check_battery_usage), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.stop_motion),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.stop_motion))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.stop_motion), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.stop_motion), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.auto_lock_sooner),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.auto_lock_sooner))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.auto_lock_sooner), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.auto_lock_sooner), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.low_power_mode),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.low_power_mode))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.low_power_mode), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.low_power_mode), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.restrict_notifications),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.restrict_notifications))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.restrict_notifications), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.restrict_notifications), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.background_refresh),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.background_refresh))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.background_refresh), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.background_refresh), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.over_heating),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.over_heating))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.over_heating), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.over_heating), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.limit_connections),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.limit_connections))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.limit_connections), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.limit_connections), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.flight_mode),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.flight_mode))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.flight_mode), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.flight_mode), true
                        )
                    }
                } else if (batteryTipsList[position].second.first.equals(
                        getString(R.string.check_google_assistant),
                        ignoreCase = true
                    )
                ) {
                    if (SharePref.getSharedPreferennceBooleanValue(getString(R.string.check_google_assistant))) {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.check_google_assistant), false
                        )
                    } else {
                        SharePref.saveSharedPreferenceBooleanValue(
                            getString(R.string.check_google_assistant), true
                        )
                    }
                }
                // Pair and Triple are immutable, so the flag inside the clicked entry cannot be
                // changed directly; the whole list is rebuilt from preferences and every row is
                // then redrawn.
                setData()
                batteryTipsAdapter.notifyDataSetChanged()
            }
        })
        v.findViewById<RecyclerView>(R.id.recyclerView).adapter = batteryTipsAdapter
    }

    /**
     * Order matters here: homeActivity must be assigned before setupRecycleView, which passes it
     * to the layout manager and the adapter, and setData must fill the list before the adapter
     * first binds rows.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.battery_tips_frag_layout, container, false)
        homeActivity = activity as HomeActivity
        setData()
        setupRecycleView(v)
        // The null check below shows that this value may be null; only a non-null value moves the
        // indicator.
        val batPer = AppController.getBatteryPercentage(homeActivity)
        // The string template formats the number followed by a percent sign, for example 57
        // becomes "57%".
        v.findViewById<TextView>(R.id.batteryPerTv).text = "$batPer%"
        // With a maximum of 100 the percentage maps straight onto the ring, for example 57 becomes
        // 57.0 of 100, a little over half full.
        v.findViewById<CircularProgressIndicator>(R.id.circularProgress).setMaxProgress(100.0)
        // When no percentage is available, setCurrentProgress is never called and the indicator
        // keeps whatever progress it already had.
        if (batPer != null) {
            v.findViewById<CircularProgressIndicator>(R.id.circularProgress).setCurrentProgress(
                batPer.toDouble()
            )
        }
        return v
    }

    /**
     * Runs each time this fragment returns to the foreground, so the header text and the
     * highlighted bottom tab are reapplied on every return, not only when the view is first
     * created.
     */
    override fun onResume() {
        super.onResume()
        // The safe calls leave the header unchanged if the activity or the view is missing, while
        // the lines below use homeActivity directly.
        activity?.findViewById<TextView>(R.id.headerTv)?.text = "Battery Tips"
        // The selected icon is set after the call that unselects all bottom tabs, so this tab's
        // icon is the last one applied.
        homeActivity.unSelectAllBottomTab()
        homeActivity.findViewById<ImageView>(R.id.imgBatteryTips)
            .setImageResource(R.drawable.ic_lightbulb_selected)
    }

}
