/*
 * Builds Home through its full start-up, then alternately drains the main looper and sleeps so
 * that background downloads can post back. It stops when the category list holds two children and
 * the images folder holds three files, or after 20 seconds. Twenty more rounds follow, then the
 * laid-out decor view is drawn into a bitmap of its own size and its visible texts are printed
 * depth-first.
 */
package com.galtanix.`fun`

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galtanix.`fun`.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches the app from its manifest under Robolectric with the
 * sample content of stubs/, runs the main looper until the Home tab has loaded, saves the screen
 * as target/home.png and prints the texts on it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxxhdpi")
class AppStart {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        val images = File(activity.filesDir, "images")
        // A folder that does not exist yet lists as null, which counts here as zero files.
        while (System.currentTimeMillis() < deadline &&
            (activity.findViewById<LinearLayout>(R.id.linearLayout).childCount < 2 || (images.list()?.size ?: 0) < 3)
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Lets work posted after the loop's condition first held run before the screen is drawn.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved as target/home.png; its texts:")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
