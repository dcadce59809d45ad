/*
 * Shared helpers for the Robolectric tests: idling the main looper with and without a wait, a
 * click that idles, and the drawable an ImageView shows. It also holds the two answers to Home's
 * video pick that the make-your-own tests chain: an unreadable one, then a readable one that goes
 * through the trimmer.
 */
package com.galtanix.`fun`

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.galtanix.`fun`.activities.HomeActivity
import com.galtanix.`fun`.application.AppController
import com.gowtham.library.utils.TrimVideoActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app as Robolectric started it from the manifest. */
val app: AppController get() = RuntimeEnvironment.getApplication() as AppController

/** Runs the main looper until done() holds; background downloads post their results to it. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    // Tests the condition before idling, so a condition that already holds returns at once; the
    // sleep gives background threads time to post.
    while (!done()) {
        // Fails with IllegalStateException after ten seconds.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The drawable resource an ImageView shows. */
val ImageView.shownResource: Int get() = shadowOf(drawable).createdFromResId

fun View.tap() {
    performClick()
    // Idles so that work posted by the click, such as a fragment change, runs before the caller
    // asserts.
    idle()
}

/** Answers the pick intent with a sample video and runs the trimmer on it, as a user would. */
fun pickAndTrimAVideo(home: HomeActivity) {
    val pick = shadowOf(home).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, pick.intent.action)
    val picked = Uri.fromFile(File("stubs/sample/videos/green_leaf.mp4").absoluteFile)
    // Hands a local file URI of the sample clip back as the pick's OK result.
    shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
    idle()
    val trim = shadowOf(home).nextStartedActivityForResult.intent
    assertEquals(TrimVideoActivity::class.java.name, trim.component?.className)
    // Only create() runs, and whatever result the trimmer has set by then is handed back to Home.
    val trimmer = Robolectric.buildActivity(TrimVideoActivity::class.java, trim).create().get()
    shadowOf(home).receiveResult(trim, shadowOf(trimmer).resultCode, shadowOf(trimmer).resultIntent)
    idle()
}

/** Answers the pick intent with content that can't be read: nothing is trimmed and no error is left unhandled. */
fun pickAnUnreadableVideo(home: HomeActivity) {
    val unhandled = ArrayList<Throwable>()
    // RxJava errors that nothing handles go to this global handler; it is reset in finally so that
    // later tests get the default.
    RxJavaPlugins.setErrorHandler { unhandled += it }
    try {
        val pick = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/video/media/404")))
        idle()
    } finally {
        RxJavaPlugins.reset()
    }
    assertEquals(listOf<Throwable>(), unhandled)
    // The sequence is lazy, so the check below pulls requests until the trimmer is found or none
    // are left.
    val started = generateSequence { shadowOf(home).nextStartedActivityForResult }.map { it.intent.component?.className }
    assertFalse(TrimVideoActivity::class.java.name in started)
}
