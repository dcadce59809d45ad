// Stand-in for the video trimmer library (com.gowtham.library, not served here, and no served
// package trims video): its screen writes a copy of the given video as the trimmed file and returns
// that file's path through the caller's launcher; getTrimmedVideoPath reads it.
package com.gowtham.library.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import java.io.File

object TrimVideo {
    private const val TRIMMED_VIDEO_PATH = "trimmed_video_path"

    @JvmStatic
    fun activity(uri: String) = ActivityBuilder(Uri.parse(uri))

    @JvmStatic
    fun getTrimmedVideoPath(intent: Intent?): String = intent?.getStringExtra(TRIMMED_VIDEO_PATH) ?: ""

    class ActivityBuilder(private val uri: Uri) {
        /**
         * The flag is ignored here; the library hides its seek bar.
         */
        fun setHideSeekBar(hide: Boolean) = this

        fun start(fragment: Fragment, launcher: ActivityResultLauncher<Intent>) =
            launcher.launch(Intent(fragment.requireContext(), TrimVideoActivity::class.java).setData(uri))
    }

    internal fun resultFor(path: String) = Intent().putExtra(TRIMMED_VIDEO_PATH, path)
}

class TrimVideoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is displayed and the result returns within onCreate; the library's screen waits
        // for the user.
        try {
            val trimmed = File(filesDir, "trimmed_" + System.currentTimeMillis() + ".mp4")
            contentResolver.openInputStream(intent.data!!)!!.use { input -> trimmed.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, TrimVideo.resultFor(trimmed.path))
        } catch (e: Exception) {
            LogMessage.v("trimming failed: $e")
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}

object LogMessage {
    @JvmStatic
    fun v(message: String) {
        Log.v("TrimVideo", message)
    }
}
