/*
 * Makes the notification channel before scheduling Alarm, so the channel exists whenever a
 * notification is posted to it: on API 26 and up, a notification for a missing channel is not
 * shown. On later starts, the same id only updates that channel.
 */
package com.pellatro.weather.forecast.channel

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle

/**
 * The app's start. It makes the channel that Alarm posts the weather notification to and schedules
 * the Alarm. The settings screens are not part of this build.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channel = NotificationChannel("com.pellatro.weather.forecast.channel/notif_daily", getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        Alarm().scheduleAlarm(this)
    }
}
