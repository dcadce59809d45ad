/*
 * Robolectric tests that drive the real screens: the preview and its dialogs, music choice with
 * the rewarded-ad gate, the tutorial video, the charging service and one unlock dialog. Each test
 * builds activities, taps views in the newest dialog, and checks the views, the shadowed media
 * players and the SetAnimationModel saved in preferences. setUp fixes the battery at 42 of 100, so
 * every percentage reads 42.
 */
package com.galtanix.`fun`

import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galtanix.`fun`.activities.AnimationActivity
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.activities.TutorialsActivity
import com.galtanix.`fun`.dialogs.MusicDialog
import com.galtanix.`fun`.dialogs.PlayOptionsDialog
import com.galtanix.`fun`.dialogs.SetAnimationDialog
import com.galtanix.`fun`.dialogs.UnlockFreeAnimaitonDialog
import com.galtanix.`fun`.dialogs.UnlockWatchVideoDialog
import com.galtanix.`fun`.listners.OnDownloadCompleteListener
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.models.SetAnimationModel
import com.galtanix.`fun`.utils.ChargingDetectService
import com.galtanix.`fun`.utils.FullScreenVideoView
import com.galtanix.`fun`.utils.SharePref
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnimationTest {
    /**
     * video_ref already has a scheme, so it is played as is; original_video_ref keeps the storage
     * reference.
     */
    private val content = ChargingFunInfoModel.Data.Content(
        "video", 1, 0, "", "file:///videos/neon_wave.mp4", "gs://media-bucket.example/videos/neon_wave.mp4"
    )

    @Before
    fun setUp() {
        // Gives every data source empty media info, so the shadow player accepts any source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // getBatteryPercentage reads this sticky broadcast back: 42 * 100 / 100 = 42.
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
    }

    private fun preview() = Robolectric.buildActivity(
        AnimationActivity::class.java, Intent(app, AnimationActivity::class.java).putExtra("data", content)
    ).setup().get()

    private fun AnimationActivity.videoUri() = shadowOf(findViewById<FullScreenVideoView>(R.id.videoView)).videoURIString

    /**
     * The data source a track should end up with: the file of that name under stubs/sample/music.
     */
    private fun sampleTrack(name: String) =
        DataSource.toDataSource(app, Uri.fromFile(File("stubs/sample/music/$name").absoluteFile))

    private fun AnimationActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun tapInLatestDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).tap()

    private fun savedModel(): SetAnimationModel? =
        Gson().fromJson(SharePref.getSharePreferenceStringValue("SetAnimationModel"), SetAnimationModel::class.java)

    /**
     * Measured and laid out on a tall area, so the list creates view holders for every row the
     * tests read.
     */
    private fun musicRows(): RecyclerView {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return list
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView as TextView

    /**
     * Index 2 is the end drawable; the relative array is tried first, then the absolute one.
     */
    private fun TextView.endIcon() = shadowOf(compoundDrawablesRelative[2] ?: compoundDrawables[2]).createdFromResId

    @Test
    fun thePreviewPlaysTheContentAndPlayOptionsChangeWhatItShowsAndWhatAPremiumUserSaves() {
        // Premium, so tapping the set button saves at once, with no ad gate.
        SharePref.saveSharedPreferenceBooleanValue("IsPremium", true)
        val preview = preview()
        assertEquals(content.video_ref, preview.videoUri())
        assertTrue(ShadowDialog.getLatestDialog() is SetAnimationDialog)
        assertEquals("42%", preview.findViewById<TextView>(R.id.percentageTv).text)
        assertTrue(preview.shown(R.id.dateTv))
        assertFalse(preview.shown(R.id.lightningImg))

        // The flags start with repeat, percentage and date on and decimal and lightning off; each
        // tap below flips one.
        tapInLatestDialog(R.id.playOptionsBtn)
        assertTrue(ShadowDialog.getLatestDialog() is PlayOptionsDialog)
        tapInLatestDialog(R.id.repeatBtn)
        tapInLatestDialog(R.id.decimalBtn)
        tapInLatestDialog(R.id.dateBtn)
        tapInLatestDialog(R.id.lightningBtn)
        assertEquals(R.drawable.ic_switch_btn_on, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lightningBtn).endIcon())
        tapInLatestDialog(R.id.doneBtn)
        // Done hands the flags back through onItemClick: 42 now shows with two decimals, the date
        // is hidden and the lightning shows.
        assertEquals("42.00%", preview.findViewById<TextView>(R.id.percentageTv).text)
        assertFalse(preview.shown(R.id.dateTv))
        assertTrue(preview.shown(R.id.lightningImg))

        val setDialog = ShadowDialog.getShownDialogs().first { it is SetAnimationDialog }
        setDialog.findViewById<View>(R.id.setAnimationBtn).tap()
        // Category comes from content.type, and the flags follow the flips. There is no custom
        // music, since musicUrl is still "Original".
        assertEquals(
            SetAnimationModel("video", content.video_ref, content.original_video_ref, false, true, true, false, true, false, "Original"),
            savedModel()
        )
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.okBtn))
    }

    @Test
    fun musicChoiceSelectsOneTrackPlaysItAndAUserWhoIsNotPremiumSavesOnlyAfterTheRewardedAd() {
        // No IsPremium is saved, so this user goes through the rewarded-ad dialog.
        SharePref.saveSharedPreferenceStringValue("MusicJson", File("stubs/sample/music.json").readText())
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val preview = preview()
        tapInLatestDialog(R.id.musicBtn)
        assertTrue(ShadowDialog.getLatestDialog() is MusicDialog)
        val rows = musicRows()
        // The two built-in choices come first, then the tracks from music.json; "Original" starts
        // selected because it is musicUrl's default.
        assertEquals(listOf("None", "Original", "Calm Tone", "Bright Tone"), (0 until 4).map { rows.row(it).text.toString() })
        assertEquals(R.drawable.ic_player_play_circle_selected, rows.row(1).endIcon())

        rows.row(2).tap()
        // The track address resolves asynchronously, so the player exists only after idling.
        idle()
        assertEquals(R.drawable.ic_player_play_circle_selected, musicRows().row(2).endIcon())
        assertEquals(R.drawable.ic_player_play_circle_unselected, musicRows().row(1).endIcon())
        assertEquals(sampleTrack("calm_tone.m4a"), shadowOf(preview.musicPlayer).dataSource)

        musicRows().row(0).tap()
        // Choosing "None" releases the track's player and leaves none.
        assertNull(preview.musicPlayer)
        tapInLatestDialog(R.id.doneBtn)

        ShadowDialog.getShownDialogs().first { it is SetAnimationDialog }.findViewById<View>(R.id.setAnimationBtn).tap()
        assertTrue(ShadowDialog.getLatestDialog() is UnlockWatchVideoDialog)
        assertNull(savedModel())
        tapInLatestDialog(R.id.watchVideoBtn)
        // "None" still counts as custom music, so the charging show would mute the video and play
        // no track.
        assertEquals(true to "None", savedModel()!!.let { it.isCustomMusicSet to it.customMusicUrl })
    }

    @Test
    fun tutorialsPlayTheStoredTutorialVideo() {
        val preview = preview()
        app.downloadChargingFunInfoJSONFile(preview, object : OnDownloadCompleteListener {
            override fun onDownloadComplete() {}
        })
        // The tutorial address resolves asynchronously, so the test waits until it lands in
        // preferences.
        idleUntil { SharePref.getSharePreferenceStringValue("WatchTutorialUrl").isNotEmpty() }
        tapInLatestDialog(R.id.tutorialsBtn)
        val intent = shadowOf(preview).nextStartedActivity
        assertEquals(TutorialsActivity::class.java.name, intent.component?.className)
        val tutorials = Robolectric.buildActivity(TutorialsActivity::class.java, intent).setup().get()
        val played = shadowOf(tutorials.findViewById<FullScreenVideoView>(R.id.videoView)).videoURIString
        assertEquals(SharePref.getSharePreferenceStringValue("WatchTutorialUrl"), played)
        assertTrue(played.endsWith("tutorial.mp4"))
    }

    @Test
    fun aConnectedChargerShowsTheSavedAnimationWithItsOptions() {
        val service = Robolectric.buildService(ChargingDetectService::class.java).create().get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        idle()
        // No model is saved yet, so the charger connection opens nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        val track = "gs://media-bucket.example/music/bright_tone.m4a"
        val model = SetAnimationModel("video", "file:///v.mp4", "gs://v.mp4", true, true, false, false, true, true, track)
        SharePref.saveSharedPreferenceStringValue("SetAnimationModel", Gson().toJson(model))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        idle()
        val intent = shadowOf(app).nextStartedActivity
        val show = Robolectric.buildActivity(AnimationActivity::class.java, intent).setup().get()
        // Idled again so the track's storage lookup can finish and the music player can exist.
        idle()
        assertEquals("file:///v.mp4", show.videoUri())
        assertEquals("42%", show.findViewById<TextView>(R.id.percentageTv).text)
        assertFalse(show.shown(R.id.dateTv))
        assertTrue(show.shown(R.id.lightningImg))
        assertEquals(sampleTrack("bright_tone.m4a"), shadowOf(show.musicPlayer).dataSource)
        // The charging show plays without offering SetAnimationDialog.
        assertTrue(ShadowDialog.getShownDialogs().none { it is SetAnimationDialog })
    }

    @Test
    fun theUnlockFreeAnimationDialogSaysUnderDevelopmentAndTheAreaAboveClosesIt() {
        val dialog = UnlockFreeAnimaitonDialog(preview())
        dialog.show()
        dialog.findViewById<View>(R.id.leaveReviewBtn).tap()
        assertEquals("Under Development", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.aboveView).tap()
        assertFalse(dialog.isShowing)
    }
}
