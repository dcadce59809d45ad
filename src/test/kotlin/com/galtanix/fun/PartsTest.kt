/*
 * Tests smaller pieces on their own. FavouritesAdapter runs inside a bare RecyclerView on a plain
 * Activity. ConnectionDetector is checked against network capabilities set through Robolectric's
 * shadows, and SharePref across a fresh initialisation.
 */
package com.galtanix.`fun`

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtanix.`fun`.adapters.FavouritesAdapter
import com.galtanix.`fun`.listners.OnRcViewItemClickListener
import com.galtanix.`fun`.models.FavouriteAnimationModel
import com.galtanix.`fun`.utils.ConnectionDetector
import com.galtanix.`fun`.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @Test
    fun favouritesAdapterBindsTheThumbnailsAndReportsTaps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var tapped = -1
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = FavouritesAdapter(activity, arrayListOf(FavouriteAnimationModel("file:///a.png"), FavouriteAnimationModel("file:///b.png")),
            object : OnRcViewItemClickListener {
                override fun onItemClick(position: Int) {
                    tapped = position
                }
            })
        // Measuring and laying out creates one child per item, and tapping the second row must
        // report position 1 to the listener.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(1, tapped)
    }

    /**
     * Gives the active network exactly the given transports; with none, it has capabilities but no
     * transport.
     */
    private fun connectVia(vararg transports: Int) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Test
    fun connectionDetectorTellsWifiCellularAndNone() {
        val detector = ConnectionDetector(app)
        connectVia(NetworkCapabilities.TRANSPORT_WIFI)
        // Wi-Fi is reported as 2, cellular as 1 and no transport as 0, and isConnectNetwork
        // follows these readings.
        assertEquals(2, detector.getConnectionType(app))
        connectVia(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(1, detector.getConnectionType(app))
        assertTrue(detector.isConnectNetwork())
        connectVia()
        assertEquals(0, detector.getConnectionType(app))
        assertFalse(detector.isConnectNetwork())
    }

    @Test
    fun sharePrefKeepsValuesAcrossARestartWithDoublesAsTheirBits() {
        SharePref.saveSharePreferenceDoubleValue("ratio", 1.0)
        SharePref.saveSharedPreferenceStringValue("name", "value")
        // Initialising again reads the same stored preferences, as after a restart of the app.
        SharePref.initializeSharePref(app)
        assertEquals(1.0, SharePref.getSharePreferenceDoubleValue("ratio", 0.0), 0.0)
        // A double is kept as the long that holds its IEEE 754 bits; 1.0 is 0x3FF0000000000000,
        // which is 4607182418800017408.
        assertEquals(4607182418800017408L, SharePref.pref.getLong("ratio", 0))
        assertEquals("value", SharePref.getSharePreferenceStringValue("name"))
        // A missing key yields the default that is passed in.
        assertEquals(2.5, SharePref.getSharePreferenceDoubleValue("missing", 2.5), 0.0)
        SharePref.removeKey("name")
        assertFalse(SharePref.isKeyExists("name"))
        // Once removed, a string key reads as the empty string.
        assertEquals("", SharePref.getSharePreferenceStringValue("name"))
    }
}
