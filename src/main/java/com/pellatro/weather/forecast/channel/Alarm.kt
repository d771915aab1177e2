/*
 * Keeps a weather notification refreshed. scheduleAlarm registers a repeating 12-hour broadcast
 * aimed at this same receiver, and each delivery reaches onReceive, which calls
 * updateNotification. updateNotification reads the saved home coordinates from the Flutter shared
 * preferences and requests the OpenWeatherMap one-call forecast with Fuel. In the response
 * callback it fills a small and a big RemoteViews layout. The helpers put JSON values into display
 * form: Kelvin temperatures into the unit chosen in preferences, Unix seconds into a weekday name,
 * and icon codes into drawables. formatTemperature rereads the unit preference on every conversion
 * inside the callback, so a unit change made while the request is in flight is still picked up.
 */
package com.pellatro.weather.forecast.channel

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.json.responseJson
import kotlin.math.roundToInt

/**
 * Receiver that is also the alarm target; it holds no state, so every alarm builds the
 * notification from current preferences and a new network response.
 */
class Alarm : BroadcastReceiver() {

    /**
     * Turns a Unix time in seconds, given as a decimal string, into the abbreviated weekday name
     * for the device's default locale and time zone; the value is multiplied by 1000 because Date
     * takes milliseconds, so "1700000000" becomes 1,700,000,000,000 ms. Any failure, such as a
     * non-numeric string, returns the exception's text instead of throwing, so that text would
     * appear in the notification.
     */
    private fun formatTimestamp(timestamp: String): String {
        return try {
            val sdf = java.text.SimpleDateFormat("E")
            val netDate = java.util.Date(timestamp.toLong() * 1000)
            sdf.format(netDate)
        } catch (e: Exception) {
            e.toString()
        }
    }

    // Unit 1: Celsius, 2: Fahrenheit, otherwise the Kelvin value as received
    private fun formatTemperature(timestamp: String, pref: SharedPreferences): String {
        // A missing key falls back to 1, so Celsius is shown until a unit is stored.
        val temp_unit = pref.getLong("flutter.temp_unit", 1)

        Log.e("JJJJJ", temp_unit.toString())

        val result:Double
        // Input is Kelvin, the default unit of a request with no units parameter. For example,
        // "300.15" gives 27.0 and then "27" with unit 1; with unit 2, 27 × 9 / 5 + 32 = 80.6,
        // which roundToInt turns into "81". A non-numeric string throws NumberFormatException,
        // which is not caught here.
        if (temp_unit == 1L) {
            result = timestamp.toDouble() - 273.15
        } else if (temp_unit == 2L) {
            var temp = timestamp.toDouble() - 273.15
            temp = (temp * 9 / 5) + 32
            result = temp
        } else {
            result = timestamp.toDouble()
        }
        return result.roundToInt().toString()
    }

    /**
     * Maps an icon code, two digits plus d for day or n for night, to the drawable of the matching
     * name; any unlisted code falls back to the 01d drawable.
     */
    private fun getIconResource(icon_code:String): Int {
        if (icon_code == "01d") {
            return R.drawable.i01d
        } else  if (icon_code == "01n") {
            return R.drawable.i01n
        } else  if (icon_code == "02d") {
            return R.drawable.i02d
        } else  if (icon_code == "02n") {
            return R.drawable.i02n
        } else  if (icon_code == "03d") {
            return R.drawable.i03d
        } else  if (icon_code == "03n") {
            return R.drawable.i03n
        } else  if (icon_code == "04d") {
            return R.drawable.i04d
        } else  if (icon_code == "04n") {
            return R.drawable.i04n
        } else  if (icon_code == "09d") {
            return R.drawable.i09d
        } else  if (icon_code == "09n") {
            return R.drawable.i09n
        } else  if (icon_code == "10d") {
            return R.drawable.i10d
        } else  if (icon_code == "10n") {
            return R.drawable.i10n
        } else  if (icon_code == "11d") {
            return R.drawable.i11d
        } else  if (icon_code == "11n") {
            return R.drawable.i11n
        }  else  if (icon_code == "13d") {
            return R.drawable.i13d
        } else  if (icon_code == "13n") {
            return R.drawable.i13n
        } else  if (icon_code == "50d") {
            return R.drawable.i50d
        } else  if (icon_code == "50n") {
            return R.drawable.i50n
        } else {
            return R.drawable.i01d
        }
    }

    /**
     * Sets the first broadcast for now and a repeat every 1000 × 60 × 60 × 12 = 43,200,000 ms,
     * which is 12 hours and fits in an Int before the Long conversion. RTC_WAKEUP uses wall-clock
     * time and wakes the device. The PendingIntent uses request code 0 and the same explicit
     * intent each time, so a second call matches the existing one and AlarmManager replaces the
     * earlier alarm instead of adding another.
     */
    fun scheduleAlarm(context: Context) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmingIntent = Intent(context, Alarm::class.java)
        val alarmIntent = PendingIntent.getBroadcast(context, 0, alarmingIntent, 0)
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (1000 * 60 * 60 * 12).toLong(), alarmIntent)
    }

    fun updateNotification(context: Context) {
        // The keys carry the flutter. prefix because they are read from the file that the Flutter
        // shared_preferences plugin writes.
        val pref = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

        // With no saved home city there is nothing to show, so no request is made and any existing
        // notification stays as it is.
        if (!pref.contains("flutter.HomeCity")) {
            Log.e("TGG", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN")
            return
        }

        val home = HomeLocation(null, pref.getString("flutter.home_name", ""), pref.getString("flutter.home_lon", "")?.ifEmpty { null }?.toDouble(), pref.getString("flutter.home_lat", "")?.ifEmpty { null }?.toDouble(), null)

        // The query needs both coordinates, so a half-saved location ends the update here.
        if (home.lat == null || home.lon == null) {
            return
        }

        Log.e("URLLLLLL", "https://api.openweathermap.org/data/2.5/onecall?lat=${home.lat}&lon=${home.lon}")

        // The request is asynchronous: this method returns at once, and the notification is built
        // only when the callback runs.
        Fuel.get("https://api.openweathermap.org/data/2.5/onecall?lat=${home.lat}&lon=${home.lon}&appid=YOUR_OPENWEATHERMAP_API_KEY")
                .responseJson { _, response, result ->
                    Log.e("URLLL", response.data.toString())
                    // Exactly one of data and error is non-null; on failure the error is only
                    // logged, so the previous notification stays in place.
                    val (data, error) = result
                    Log.e("URLLLLL", error.toString())
                    if (data != null) {
                        // Every lookup below uses org.json getJSONObject, getJSONArray or get,
                        // which throw JSONException when a key or index is missing. A response
                        // with fewer than seven daily entries therefore stops the build before
                        // notify is reached.
                        val json = data.obj()
                        // The current condition's icon code is used for the small status-bar icon
                        // as well as for both layouts.
                        val condition_en = json.getJSONObject("current").getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        val rv_small = RemoteViews(context.packageName, R.layout.notif_small)
                        val rv_big = RemoteViews(context.packageName, R.layout.notif_big)
                        rv_small.setImageViewResource(R.id.icon, getIconResource(condition_en))
                        rv_big.setImageViewResource(R.id.icon, getIconResource(condition_en))
                        // Only the text before the first comma is shown, so a name like "Paris,
                        // FR" appears as "Paris".
                        rv_small.setTextViewText(R.id.name, home.name.toString().split(",")[0])
                        rv_big.setTextViewText(R.id.name, home.name.toString().split(",")[0])
                        rv_small.setTextViewText(R.id.temp, formatTemperature(json.getJSONObject("current").get("temp").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.temp, formatTemperature(json.getJSONObject("current").get("temp").toString(), pref) + "°")
                        rv_small.setTextViewText(R.id.desc, json.getJSONObject("current").getJSONArray("weather").getJSONObject(0).get("description").toString().capitalize())
                        rv_big.setTextViewText(R.id.desc, json.getJSONObject("current").getJSONArray("weather").getJSONObject(0).get("description").toString().capitalize())
                        // Today's low and high come from daily[0] and are joined as min°/max°, for
                        // example "18°/27°".
                        rv_small.setTextViewText(R.id.minmax, formatTemperature(json.getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.minmax, formatTemperature(json.getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("max").toString(), pref) + "°")

                        // The big layout's six forecast slots, whose ids are named hour_0 to
                        // hour_5, are filled from daily[1] to daily[6], so slot n shows the day
                        // n+1 days after today.
                        val icon_1 = json.getJSONArray("daily").getJSONObject(1).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_0_icon, getIconResource(icon_1))
                        val icon_2 = json.getJSONArray("daily").getJSONObject(2).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_1_icon, getIconResource(icon_2))
                        val icon_3 = json.getJSONArray("daily").getJSONObject(3).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_2_icon, getIconResource(icon_3))
                        val icon_4 = json.getJSONArray("daily").getJSONObject(4).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_3_icon, getIconResource(icon_4))
                        val icon_5 = json.getJSONArray("daily").getJSONObject(5).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_4_icon, getIconResource(icon_5))
                        val icon_6 = json.getJSONArray("daily").getJSONObject(6).getJSONArray("weather").getJSONObject(0).get("icon").toString()
                        rv_big.setImageViewResource(R.id.hour_5_icon, getIconResource(icon_6))

                        // Each slot's label is the weekday of that day's dt, formatted by
                        // formatTimestamp.
                        rv_big.setTextViewText(R.id.hour_0_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(1).get("dt").toString()))
                        rv_big.setTextViewText(R.id.hour_1_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(2).get("dt").toString()))
                        rv_big.setTextViewText(R.id.hour_2_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(3).get("dt").toString()))
                        rv_big.setTextViewText(R.id.hour_3_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(4).get("dt").toString()))
                        rv_big.setTextViewText(R.id.hour_4_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(5).get("dt").toString()))
                        rv_big.setTextViewText(R.id.hour_5_time, formatTimestamp(json.getJSONArray("daily").getJSONObject(6).get("dt").toString()))

                        // Each slot shows that day's low and high in the same min°/max° form as
                        // today's line.
                        rv_big.setTextViewText(R.id.hour_0_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(1).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(1).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.hour_1_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(2).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(2).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.hour_2_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(3).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(3).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.hour_3_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(4).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(4).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.hour_4_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(5).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(5).getJSONObject("temp").get("max").toString(), pref) + "°")
                        rv_big.setTextViewText(R.id.hour_5_temp, formatTemperature(json.getJSONArray("daily").getJSONObject(6).getJSONObject("temp").get("min").toString(), pref) + "°/" +formatTemperature(json.getJSONArray("daily").getJSONObject(6).getJSONObject("temp").get("max").toString(), pref) + "°")

                        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val resultIntent = Intent(context, MainActivity::class.java)

                        // With CLEAR_TOP, a tap on the notification closes any activities above an
                        // existing MainActivity in the task.
                        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                        // FLAG_UPDATE_CURRENT with the fixed request code 100 reuses one
                        // PendingIntent across refreshes and updates it in place.
                        val resultPendingIntent = PendingIntent.getActivity(context, 100, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        // On Android 8 and later, the notification is shown only if a channel with
                        // this id exists.
                        val mBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "com.pellatro.weather.forecast.channel/notif_daily")
                        mBuilder.setContentIntent(resultPendingIntent)
                        mBuilder.setSmallIcon(getIconResource(condition_en))
                        // Ongoing stops the user from swiping the notification away; it stays
                        // until the code replaces or cancels it.
                        mBuilder.setOngoing(true)
                        // DecoratedCustomViewStyle places the custom layouts inside the system's
                        // standard header, and the big view is shown when the notification is
                        // expanded.
                        mBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                        mBuilder.setCustomContentView(rv_small)
                        mBuilder.setCustomBigContentView(rv_big)
                        // The fixed id 100 makes each refresh replace the earlier notification
                        // instead of posting another one.
                        mNotificationManager.notify(100, mBuilder.build())
                    }
                }
    }

    /**
     * Every alarm delivery arrives here; the intent's contents are not read.
     */
    override fun onReceive(context: Context, intent: Intent) {
        updateNotification(context)
    }
}
