/*
 * Checks Home against the sample content. loadedHome starts the activity and waits until the
 * category list holds five children and three images are on disk. The tests then read rows, shared
 * preferences, the local image folder and the intents Home starts. Other cases seed the InfoJson
 * cache, cut storage off through a system property, feed a sticky battery broadcast or walk the
 * make-your-own flow with the shared helpers. Where a step's started intent is checked, earlier
 * queued ones are drained first.
 */
package com.galtanix.`fun`

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.galtanix.`fun`.activities.AnimationActivity
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.listners.OnDownloadCompleteListener
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.utils.ChargingDetectService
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    /**
     * A thumbnail reference from the sample; only its last path segment survives in the local file
     * name.
     */
    private val thumb = "gs://media-bucket.example/thumbs/neon_wave.png"

    private fun HomeActivity.rows() = findViewById<LinearLayout>(R.id.linearLayout)

    private fun loadedHome(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // By the first test, the five children include the Neon title and list, the make-your-own
        // entry and the Nature title; idleUntil fails after ten seconds.
        idleUntil { home.rows().childCount == 5 && File(home.filesDir, "images").list()?.size == 3 }
        return home
    }

    @Test
    fun theInfoJsonFromStorageBecomesCategoryRowsWithThumbnailsSavedOnDisk() {
        val home = loadedHome()
        val rows = home.rows()
        assertEquals("Neon", (rows.getChildAt(0) as TextView).text)
        assertEquals(2, (rows.getChildAt(1) as RecyclerView).adapter!!.itemCount)
        assertEquals(R.id.makeYourOwnAnimationRel, rows.getChildAt(2).id)
        assertEquals("Nature", (rows.getChildAt(3) as TextView).text)
        // The downloaded JSON replaces the cache under InfoJson, so it now names the second sample
        // category.
        assertTrue(SharePref.getSharePreferenceStringValue("InfoJson").contains("\"Nature\""))
        val saved = app.getImagesFromLocalStorage(home, thumb)
        assertEquals(File(home.filesDir, "images/neon_wave.png").path, saved)
        // Equal lengths show the thumbnail was copied whole from the sample file and not left
        // empty.
        assertEquals(File("stubs/sample/thumbs/neon_wave.png").length(), File(saved).length())
        // videoHashMap keys each video by its storage reference and holds a local file URI for it.
        assertTrue(AppController.videoHashMap["gs://media-bucket.example/videos/neon_wave.mp4"]!!.startsWith("file:"))
    }

    /**
     * Two categories with no contents, so the rows drawn from it differ from the sample's Neon and
     * Nature.
     */
    private val cachedJson = """{"data":[{"category":"Cached","contents":[]},{"category":"Second","contents":[]}]}"""

    @Test
    fun theCachedInfoJsonIsDrawnWhenStorageCannotBeReached() {
        SharePref.saveSharedPreferenceStringValue("InfoJson", cachedJson)
        // Points storage at a folder that does not exist, so the download finds nothing and the
        // cached rows must stay.
        System.setProperty("storage.dir", File("target/no-storage").absolutePath)
        try {
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            // A fixed number of rounds, because a failed download leaves no change to wait for.
            repeat(20) { idle(); Thread.sleep(10) }
            assertEquals("Cached", (home.rows().getChildAt(0) as TextView).text)
            assertEquals(cachedJson, SharePref.getSharePreferenceStringValue("InfoJson"))
        } finally {
            // System properties last for the whole JVM, so this one is cleared even when an
            // assertion fails.
            System.clearProperty("storage.dir")
        }
    }

    @Test
    fun aRedrawAfterTheDownloadKeepsTheCustomEntryAtIndexTwo() {
        SharePref.saveSharedPreferenceStringValue("InfoJson", cachedJson)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The cached rows are drawn first, so waiting for Neon waits for the redraw that follows
        // the download.
        idleUntil { (home.rows().getChildAt(0) as TextView).text == "Neon" }
        // Five children, not more, shows that the cached rows were replaced rather than added to.
        assertEquals(5, home.rows().childCount)
        assertEquals(R.id.makeYourOwnAnimationRel, home.rows().getChildAt(2).id)
    }

    @Test
    fun aMissingStorageFileSavesNothingAndReportsNothing() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        var reported = false
        app.downloadAndSaveImagesInLocalStorage(app, "gs://media-bucket.example/thumbs/missing.png",
            object : OnDownloadCompleteListener {
                override fun onDownloadComplete() {
                    reported = true
                }
            })
        repeat(20) { idle(); Thread.sleep(10) }
        assertFalse(reported)
        // An image that was never saved is looked up as the empty string.
        assertEquals("", app.getImagesFromLocalStorage(app, "gs://media-bucket.example/thumbs/missing.png"))
    }

    @Test
    fun tappingAThumbnailOpensItsAnimation() {
        val home = loadedHome()
        val row = home.rows().getChildAt(1) as RecyclerView
        row.measure(0, 0)
        // Without a measure and layout the list creates no view holders, and the lookup below
        // returns null.
        row.layout(0, 0, 1000, 1000)
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(AnimationActivity::class.java.name, started.component?.className)
        val content = started.getSerializableExtra("data") as ChargingFunInfoModel.Data.Content
        // original_video_ref keeps the storage reference, while video_ref points at the downloaded
        // local copy.
        assertEquals("gs://media-bucket.example/videos/neon_wave.mp4", content.original_video_ref)
        assertTrue(content.video_ref.startsWith("file:") && content.video_ref.endsWith("neon_wave.mp4"))
    }

    @Test
    fun theBatteryRingShowsTheBatteryLevelOrNothingWithoutAReading() {
        // With no sticky ACTION_BATTERY_CHANGED broadcast there is no reading, so the result is
        // null.
        assertNull(AppController.getBatteryPercentage(app))
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50)
        )
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Level 21 of scale 50 is 21 / 50 × 100 = 42 percent on the ring, compared with no
        // tolerance.
        assertEquals(42.0, home.findViewById<CircularProgressIndicator>(R.id.circularProgress).currentProgress, 0.0)
    }

    @Test
    fun homeStartsTheChargingServiceInTheForeground() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // generateSequence stops at the first null, so this drains every service Home started.
        val services = generateSequence { shadowOf(home).nextStartedService }.map { it.component?.className }.toList()
        assertTrue(ChargingDetectService::class.java.name in services)
    }

    @Test
    fun makeYourOwnAnimationPicksTrimsSavesAndOpensTheClip() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Drains what start-up opened, such as the subscription screen, so that the next started
        // activity comes from the tap.
        generateSequence { shadowOf(home).nextStartedActivity }.count()
        home.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel).tap()
        // The first pick is unreadable and must store nothing; the second tap starts the flow
        // again with a readable clip.
        pickAnUnreadableVideo(home)
        home.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel).tap()
        pickAndTrimAVideo(home)
        val saved = SharePref.getSharePreferenceStringValue("customAnimationListJson")
        // The stored JSON array begins with an empty string, and this takes the text of its second
        // element, the saved clip's URI.
        val path = saved.substringAfter("\"\",\"").substringBefore('"')
        // The URI's path must name an existing file, which shows the trimmed clip was really
        // written.
        assertTrue(saved.startsWith("[\"\",") && File(Uri.parse(path).path!!).isFile)
        val started = shadowOf(home).nextStartedActivity
        val content = started.getSerializableExtra("data") as ChargingFunInfoModel.Data.Content
        assertEquals("custom", content.type)
        assertEquals(path, content.video_ref)
    }

    @Test
    fun withoutStoragePermissionNoVideoIsPicked() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        generateSequence { shadowOf(home).nextStartedActivity }.count()
        home.findViewById<RelativeLayout>(R.id.makeYourOwnAnimationRel).tap()
        // Without the storage permissions no ACTION_PICK is expected, and the custom list stays
        // unsaved.
        val started = generateSequence { shadowOf(home).nextStartedActivityForResult }.map { it.intent.action }.toList()
        assertFalse(Intent.ACTION_PICK in started)
        assertEquals("", SharePref.getSharePreferenceStringValue("customAnimationListJson"))
    }
}
