/*
 * Drives the Animation Maker and Battery Tips tabs. openTab starts Home and taps a tab, and row
 * lays out the shared recyclerView before it fetches a row's view. Each test then checks shared
 * preferences, dialogs and started intents after its taps. The maker grid comes from
 * customAnimationListJson, whose empty first element appears as the make-your-own entry in row 0.
 */
package com.galtanix.`fun`

import android.Manifest
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.utils.SharePref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MakerAndTipsTest {
    private fun openTab(tab: Int): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        (home.findViewById<ImageView>(tab).parent as View).tap()
        return home
    }

    private fun HomeActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        // Laid out 4000 tall so that rows as far down as position 6 of the tips list have view
        // holders; without a layout the lookup returns null.
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theMakerGridOpensACustomAnimationAndALongPressWithYesRemovesIt() {
        SharePref.saveSharedPreferenceStringValue("customAnimationListJson", """["","file:///a.mp4","file:///b.mp4"]""")
        val home = openTab(R.id.imgAnimationMaker)
        assertEquals(3, home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Only the empty first element shows the make-your-own block; the clip rows hide it.
        assertEquals(View.VISIBLE, home.row(0).findViewById<View>(R.id.makeYourOwnAnimationRel).visibility)
        assertEquals(View.GONE, home.row(1).findViewById<View>(R.id.makeYourOwnAnimationRel).visibility)

        home.row(1).performClick()
        val content = shadowOf(home).nextStartedActivity.getSerializableExtra("data") as ChargingFunInfoModel.Data.Content
        // A custom clip opens with type custom and the clip's URI repeated in the last three
        // fields.
        assertEquals(ChargingFunInfoModel.Data.Content("custom", 0, 1, "file:///a.mp4", "file:///a.mp4", "file:///a.mp4"), content)

        home.row(0).performLongClick()
        // A long press on the make-your-own row opens no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        home.row(1).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.noBtn).tap()
        // Answering No leaves the stored list unchanged.
        assertEquals("""["","file:///a.mp4","file:///b.mp4"]""", SharePref.getSharePreferenceStringValue("customAnimationListJson"))
        home.row(1).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Do you want to delete this animation?", dialog.findViewById<TextView>(R.id.messageTv).text)
        dialog.findViewById<TextView>(R.id.yesBtn).tap()
        // Answering Yes removes the pressed clip at position 1 from both the stored list and the
        // adapter.
        assertEquals("""["","file:///b.mp4"]""", SharePref.getSharePreferenceStringValue("customAnimationListJson"))
        assertEquals(2, home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aTipTapFlipsItsStoredFlagAndItsRow() {
        val home = openTab(R.id.imgBatteryTips)
        assertEquals(10, home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        home.row(6).performClick()
        // Row 6 keeps its flag under the key Over Heating, while another tip's key stays false.
        assertTrue(SharePref.getSharedPreferennceBooleanValue("Over Heating"))
        assertEquals(R.drawable.ic_check_right, home.row(6).findViewById<ImageView>(R.id.arrowImg).shownResource)
        assertEquals(View.VISIBLE, home.row(6).findViewById<View>(R.id.viewCross).visibility)
        assertFalse(SharePref.getSharedPreferennceBooleanValue("Check Battery Usage"))
        // A second tap turns the flag back off and restores the arrow icon and the hidden cross.
        home.row(6).performClick()
        assertFalse(SharePref.getSharedPreferennceBooleanValue("Over Heating"))
        assertEquals(R.drawable.ic_arrow_forward_grey, home.row(6).findViewById<ImageView>(R.id.arrowImg).shownResource)
        assertEquals(View.GONE, home.row(6).findViewById<View>(R.id.viewCross).visibility)
    }

    @Test
    fun theTipsAndMakerTabsShowTheBatteryLevel() {
        val tips = openTab(R.id.imgBatteryTips)
        // There is no battery reading yet, so the missing percentage is written out as null.
        assertEquals("null%", tips.findViewById<TextView>(R.id.batteryPerTv).text)
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
        (tips.findViewById<ImageView>(R.id.imgHome).parent as View).tap()
        (tips.findViewById<ImageView>(R.id.imgBatteryTips).parent as View).tap()
        // The test leaves the tab and opens it again before it expects a reading of 73 of 100 to
        // show as 73%.
        assertEquals("73%", tips.findViewById<TextView>(R.id.batteryPerTv).text)
        assertEquals(73.0, tips.findViewById<CircularProgressIndicator>(R.id.circularProgress).currentProgress, 0.0)
        (tips.findViewById<ImageView>(R.id.imgAnimationMaker).parent as View).tap()
        // The maker tab's ring reads the same level.
        assertEquals(73.0, tips.findViewById<CircularProgressIndicator>(R.id.circularProgress).currentProgress, 0.0)
    }

    @Test
    fun makeYourOwnFromTheMakerTabAddsTheTrimmedClipToTheGrid() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val home = openTab(R.id.imgAnimationMaker)
        // Drains the requests made at start-up so that the next one is the pick started by row 0.
        generateSequence { shadowOf(home).nextStartedActivityForResult }.count()
        home.row(0).performClick()
        idle()
        pickAnUnreadableVideo(home)
        home.row(0).performClick()
        idle()
        pickAndTrimAVideo(home)
        // Two items: the make-your-own entry and the trimmed clip, saved after the unreadable pick
        // left nothing.
        assertEquals(2, home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(SharePref.getSharePreferenceStringValue("customAnimationListJson").contains("trimmed_"))
    }
}
