/*
 * Keeps a foreground notification up and listens for a charger as long as it runs. Each connection
 * starts AnimationActivity's charging show, but only once a SetAnimationModel has been saved. The
 * receiver is registered in onCreate and removed in onDestroy, so it lives exactly as long as the
 * service.
 */
package com.galtanix.`fun`.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.galtanix.`fun`.R
import com.galtanix.`fun`.activities.AnimationActivity

/**
 * Foreground service that waits for a charger; once one is connected it shows the animation the
 * user set (SetAnimationModel) through AnimationActivity's charging show.
 */
class ChargingDetectService : Service() {
    private val powerConnectedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Checked on every connection, so an animation saved after the service started is
            // picked up; if none is set, nothing opens.
            if (SharePref.isKeyExists(Constants.SetAnimationModel)) {
                // NEW_TASK is needed because the activity is started from a service, not from
                // another activity.
                startActivity(
                    Intent(context, AnimationActivity::class.java)
                        .putExtra(AnimationActivity.CHARGING_SHOW, true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // From Android O a notification needs a channel, so it is created before startForeground
        // uses it; low importance keeps it quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        startForeground(
            NOTIFICATION_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lightning)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.waiting_for_charger))
                .build()
        )
        registerReceiver(powerConnectedReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED))
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, so listening
     * resumes.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterReceiver(powerConnectedReceiver)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "charging_detect"
        private const val NOTIFICATION_ID = 1
    }
}
