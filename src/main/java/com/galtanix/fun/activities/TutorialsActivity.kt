/*
 * Plays one tutorial video full screen once it is prepared; the address comes from preferences,
 * not from the intent.
 */
package com.galtanix.`fun`.activities

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galtanix.`fun`.R
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.FullScreenVideoView
import com.galtanix.`fun`.utils.SharePref

/** Plays the tutorial video whose address AppController stored under WatchTutorialUrl. */
class TutorialsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorials)
        val url = SharePref.getSharePreferenceStringValue(Constants.WatchTutorialUrl)
        // With no stored address nothing is loaded and the view stays empty; the address appears
        // only after downloadChargingFunInfoJSONFile has resolved it.
        if (url.isNotEmpty()) {
            findViewById<FullScreenVideoView>(R.id.videoView).apply {
                setVideoURI(Uri.parse(url))
                setOnPreparedListener { start() }
            }
        }
    }
}
