/*
 * Runs one full-screen animation in one of two modes, chosen by the CHARGING_SHOW extra. The
 * preview takes a content passed as "data" and opens SetAnimationDialog, with this activity as
 * both its play-option and music listener. The charging show loads the saved SetAnimationModel and
 * applies it with no dialog. The five option flags and musicUrl are the shared state:
 * applyPlayOptions redraws the overlays, and playMusic with applyVolume sets the sound. The
 * video's MediaPlayer exists only once the view has prepared, so settings are applied both at once
 * and again in the prepared callback.
 */
package com.galtanix.`fun`.activities

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galtanix.`fun`.R
import com.galtanix.`fun`.application.AppController
import com.galtanix.`fun`.dialogs.SetAnimationDialog
import com.galtanix.`fun`.listners.OnMusicChangeListener
import com.galtanix.`fun`.listners.OnPlayOptionClickListener
import com.galtanix.`fun`.models.ChargingFunInfoModel
import com.galtanix.`fun`.models.MusicModel
import com.galtanix.`fun`.models.SetAnimationModel
import com.galtanix.`fun`.utils.Constants
import com.galtanix.`fun`.utils.FullScreenVideoView
import com.galtanix.`fun`.utils.SharePref
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plays an animation full screen with its play options and music. Opened with a content ("data")
 * it previews it and offers SetAnimationDialog; opened as the charging show it plays the saved
 * SetAnimationModel.
 */
class AnimationActivity : AppCompatActivity(), OnPlayOptionClickListener, OnMusicChangeListener {
    /**
     * Defaults for the preview are repeat, percentage and date on, with decimal and lightning off;
     * the charging show overwrites them from the saved model.
     */
    private var isRepeatOn = true
    private var isPercentageOn = true
    private var isDecimalOn = false
    private var isDateOn = true
    private var isLightningOn = false

    /** "None" plays no sound, "Original" the video's own, anything else is a track's address. */
    private var musicUrl = "Original"
    /**
     * Set only in the video view's prepared callback, so it is null until then; a looping or
     * volume change made earlier is picked up when preparation finishes.
     */
    private var videoPlayer: MediaPlayer? = null
    /**
     * The separate player for a chosen track. It is null while musicUrl is "None" or "Original",
     * and until a resolved track address arrives.
     */
    internal var musicPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animation)
        if (intent.getBooleanExtra(CHARGING_SHOW, false)) {
            val model = Gson().fromJson(
                SharePref.getSharePreferenceStringValue(Constants.SetAnimationModel), SetAnimationModel::class.java
            )
            // When Gson yields no model, the activity finishes before it touches the views.
            if (model == null) {
                finish()
                return
            }
            // Set before playVideo so the prepared callback's applyVolume already knows whether to
            // mute the video; a model without custom music keeps the video's own sound.
            musicUrl = if (model.isCustomMusicSet) model.customMusicUrl else "Original"
            playVideo(model.videoURl)
            // Reuses the play-option callback to copy the model's five flags into the fields and
            // draw the overlays, just as a dialog change would.
            onItemClick(model.isRepeatOn, model.isPercentageOn, model.isDecimalOn, model.isDateOn, model.isLightningOn)
        } else {
            // The extra must be a Content; the cast throws if it is absent.
            val content = intent.getSerializableExtra("data") as ChargingFunInfoModel.Data.Content
            playVideo(content.video_ref)
            applyPlayOptions()
            SetAnimationDialog(
                this, isRepeatOn, isPercentageOn, isDecimalOn, isDateOn, isLightningOn,
                content.video_ref, content.original_video_ref, content.type, false, musicUrl,
                getString(R.string.set_animation), this, this
            ).show()
        }
        // Runs in both modes: with a track it starts the music player, otherwise it only sets the
        // video's volume.
        playMusic()
    }

    /**
     * Each call replaces the view's source. On preparation the player is captured, looping follows
     * isRepeatOn as it stands then, the volume follows musicUrl, and playback starts.
     */
    private fun playVideo(url: String) {
        findViewById<FullScreenVideoView>(R.id.videoView).apply {
            setVideoURI(Uri.parse(url))
            setOnPreparedListener { mediaPlayer ->
                videoPlayer = mediaPlayer
                mediaPlayer.isLooping = isRepeatOn
                applyVolume()
                start()
            }
        }
    }

    /**
     * The battery level is read afresh on each call. For example, 42 shows as "42%", or as
     * "42.00%" with decimals on; a null reading hides the view whatever its text.
     */
    private fun applyPlayOptions() {
        val percentage = AppController.getBatteryPercentage(this)
        findViewById<TextView>(R.id.percentageTv).apply {
            visibility = if (isPercentageOn && percentage != null) View.VISIBLE else View.GONE
            text = if (isDecimalOn) String.format(Locale.US, "%.2f%%", percentage?.toDouble()) else "$percentage%"
        }
        findViewById<TextView>(R.id.dateTv).apply {
            visibility = if (isDateOn) View.VISIBLE else View.GONE
            // The date is taken once per call, in the device locale, and is not refreshed while
            // the screen stays open.
            text = SimpleDateFormat("EEE, d MMMM", Locale.getDefault()).format(Date())
        }
        findViewById<ImageView>(R.id.lightningImg).visibility = if (isLightningOn) View.VISIBLE else View.GONE
        videoPlayer?.isLooping = isRepeatOn
    }

    private fun applyVolume() {
        // Only "Original" keeps the video audible; "None" and any track mute it, so a track never
        // plays over the video's own sound.
        val volume = if (musicUrl == "Original") 1f else 0f
        videoPlayer?.setVolume(volume, volume)
    }

    private fun playMusic() {
        // Always drops the previous track's player first, so switching tracks, or choosing "None"
        // or "Original", stops any music already playing.
        musicPlayer?.release()
        musicPlayer = null
        applyVolume()
        if (musicUrl == "None" || musicUrl == "Original") {
            return
        }
        // The address may be a storage reference that resolves asynchronously, so the player is
        // built only when a URL comes back. A failed lookup leaves musicPlayer null.
        AppController.getInstance()?.resolveStorageUrl(musicUrl) { url ->
            try {
                musicPlayer = MediaPlayer().apply {
                    setDataSource(this@AnimationActivity, Uri.parse(url))
                    isLooping = true
                    setOnPreparedListener { it.start() }
                    prepareAsync()
                }
            } catch (e: Exception) {
                // A source that can't be set is only logged, and the video stays muted because
                // applyVolume has already run.
                Log.d("AnimationActivity", "playMusic: $e")
            }
        }
    }

    /**
     * The dialog sends all five flags at once; storing them all and redrawing keeps the overlays
     * and the looping in step.
     */
    override fun onItemClick(
        isRepeatOn: Boolean,
        isPercentageOn: Boolean,
        isDecimalOn: Boolean,
        isDateOn: Boolean,
        isLightningOn: Boolean
    ) {
        this.isRepeatOn = isRepeatOn
        this.isPercentageOn = isPercentageOn
        this.isDecimalOn = isDecimalOn
        this.isDateOn = isDateOn
        this.isLightningOn = isLightningOn
        applyPlayOptions()
    }

    override fun onItemClick(data: MusicModel.Data) {
        // The "None" and "Original" rows carry those words as their url, so they land in musicUrl
        // like any track.
        musicUrl = data.url
        playMusic()
    }

    override fun onDestroy() {
        musicPlayer?.release()
        super.onDestroy()
    }

    companion object {
        const val CHARGING_SHOW = "chargingShow"
    }
}
