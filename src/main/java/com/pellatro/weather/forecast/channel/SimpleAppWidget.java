/*
 * Drives a home-screen weather widget: each update reads the home coordinates from the app's
 * shared preferences, pushes a layout whose tap opens MainActivity, and, when both coordinates are
 * present, requests a forecast over HTTP with Fuel. ForecastCallback receives the JSON reply and
 * fills the current conditions, five hourly slots and three daily slots, converting temperatures
 * by the unit stored in the same preferences and mapping icon codes to drawables. The formatting
 * helpers turn unix-second timestamps into weekday or hour labels. Resizing the widget separately
 * toggles which header and sections are visible, based on the host's reported maximum size.
 */
package com.pellatro.weather.forecast.channel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.github.kittinunf.fuel.json.FuelJson;
import com.github.kittinunf.fuel.json.FuelJsonKt;
import com.github.kittinunf.result.Result;

import e.y.d.g;
import e.y.d.i;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public final class SimpleAppWidget extends AppWidgetProvider {
    static {
        new Companion(null);
    }

    /**
     * Public static forwarders like this one take the widget instance explicitly and call the
     * private instance method; ForecastCallback uses the formatTemperature forwarder and calls the
     * other helpers directly.
     */
    public static final String formatWeekday(SimpleAppWidget simpleAppWidget, String str) {
        return simpleAppWidget.formatWeekday(str);
    }

    public static final String formatTemperature(SimpleAppWidget simpleAppWidget, String str, SharedPreferences sharedPreferences) {
        return simpleAppWidget.formatTemperature(str, sharedPreferences);
    }

    /**
     * Treats the input as unix seconds and multiplies by 1000 for the millisecond Date
     * constructor, so "86400" becomes 86,400,000 ms, then formats the full weekday name in the
     * default locale and time zone. A non-numeric string makes parseLong throw, and the
     * exception's text is returned and shown in place of the day.
     */
    private final String formatWeekday(String str) {
        String str2;
        try {
            str2 = new SimpleDateFormat("EEEE").format(new Date(Long.parseLong(str) * ((long) 1000)));
        } catch (Exception e) {
            str2 = e.toString();
        }
        return str2;
    }

    private final String formatTemperature(String str, SharedPreferences sharedPreferences) {
        double parseDouble;
        // The unit code sits in the same preferences store as the home location and defaults to 1
        // when absent; getLong throws ClassCastException if the key holds a value that is not a
        // long.
        long j = sharedPreferences.getLong("flutter.temp_unit", 1);
        Log.e("JJJJJ", String.valueOf(j));
        // The input is treated as kelvin. With "300": code 1 gives 300 - 273.15 = 26.85, rounded
        // to 27; code 2 gives 26.85 * 9 / 5 + 32 = 80.33, rounded to 80; any other code returns
        // 300 unchanged.
        if (j == 1) {
            parseDouble = Double.parseDouble(str) - 273.15d;
        } else if (j == 2) {
            parseDouble = (((Double.parseDouble(str) - 273.15d) * ((double) 9)) / ((double) 5)) + ((double) 32);
        } else {
            parseDouble = Double.parseDouble(str);
        }
        // parseDouble accepts "NaN", and roundToInt throws IllegalArgumentException for it.
        return String.valueOf(MathKt.roundToInt(parseDouble));
    }

    /**
     * Fills the widget views with the fetched forecast.
     */
    final class ForecastCallback extends Lambda implements Function3 {
        final RemoteViews views;
        final AppWidgetManager appWidgetManager;
        final int appWidgetId;
        final HomeLocation home;
        final SharedPreferences shared;

        ForecastCallback(HomeLocation home, SharedPreferences shared, RemoteViews remoteViews, AppWidgetManager appWidgetManager, int appWidgetId) {
            super(3);
            this.home = home;
            this.shared = shared;
            this.views = remoteViews;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public Object invoke(Object request, Object response, Object result) {
            // Casts the three callback arguments and forwards them to onResponse. The returned Unit
            // is ignored by this class.
            onResponse((Request) request, (Response) response, (Result) result);
            return Unit.INSTANCE;
        }

        /**
         * component1 is the parsed JSON on success and null on failure, when the views stay as
         * updateWidget last pushed them. On success every field is read by fixed key and index, so
         * a reply missing a key or holding fewer than five hourly or three daily entries makes
         * org.json throw JSONException partway through, before the final updateAppWidget.
         */
        public void onResponse(Request request, Response response, Result<FuelJson, ? extends FuelError> result) {
            Log.e("URLLL", String.valueOf(response.getData()));
            FuelJson forecast = result.component1();
            Log.e("URLLLLL", String.valueOf(result.component2()));
            if (forecast != null) {
                // Only the text before the first comma of the home name is shown, so
                // "Springfield,IL" displays "Springfield"; a name with no comma is shown whole.
                views.setTextViewText(R.id.name, StringsKt.split(String.valueOf(home != null ? home.getName() : null), new String[]{","}, false, 0).get(0));
                String currentTemp = forecast.obj().getJSONObject("current").get("temp").toString();
                views.setTextViewText(R.id.temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, currentTemp, shared), Character.valueOf('°')));
                String icon = forecast.obj().getJSONObject("current").getJSONArray("weather").getJSONObject(0).get("icon").toString();
                Log.e("ICON", icon);
                views.setImageViewResource(R.id.icon, getWeatherIcon(icon));

                // A second set of header views gets the same name, temperature and icon, so both
                // headers that onAppWidgetOptionsChanged switches between carry data.
                views.setTextViewText(R.id.name2, StringsKt.split(String.valueOf(home != null ? home.getName() : null), new String[]{","}, false, 0).get(0));
                String currentTemp2 = forecast.obj().getJSONObject("current").get("temp").toString();
                views.setTextViewText(R.id.temp2, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, currentTemp2, shared), Character.valueOf('°')));
                String icon2 = forecast.obj().getJSONObject("current").getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.icon2, getWeatherIcon(icon2));

                // Hourly slots 0 to 4 come from the first five entries of the "hourly" array; each
                // "dt" is unix seconds turned into a label by formatHour.
                views.setTextViewText(R.id.hour_0_time, formatHour(forecast.obj().getJSONArray("hourly").getJSONObject(0).get("dt").toString()));
                String hour0Temp = forecast.obj().getJSONArray("hourly").getJSONObject(0).get("temp").toString();
                views.setTextViewText(R.id.hour_0_temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, hour0Temp, shared), Character.valueOf('°')));
                String hour0Icon = forecast.obj().getJSONArray("hourly").getJSONObject(0).getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.hour_0_icon, getWeatherIcon(hour0Icon));

                views.setTextViewText(R.id.hour_1_time, formatHour(forecast.obj().getJSONArray("hourly").getJSONObject(1).get("dt").toString()));
                String hour1Temp = forecast.obj().getJSONArray("hourly").getJSONObject(1).get("temp").toString();
                views.setTextViewText(R.id.hour_1_temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, hour1Temp, shared), Character.valueOf('°')));
                String hour1Icon = forecast.obj().getJSONArray("hourly").getJSONObject(1).getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.hour_1_icon, getWeatherIcon(hour1Icon));

                views.setTextViewText(R.id.hour_2_time, formatHour(forecast.obj().getJSONArray("hourly").getJSONObject(2).get("dt").toString()));
                String hour2Temp = forecast.obj().getJSONArray("hourly").getJSONObject(2).get("temp").toString();
                views.setTextViewText(R.id.hour_2_temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, hour2Temp, shared), Character.valueOf('°')));
                String hour2Icon = forecast.obj().getJSONArray("hourly").getJSONObject(2).getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.hour_2_icon, getWeatherIcon(hour2Icon));

                views.setTextViewText(R.id.hour_3_time, formatHour(forecast.obj().getJSONArray("hourly").getJSONObject(3).get("dt").toString()));
                String hour3Temp = forecast.obj().getJSONArray("hourly").getJSONObject(3).get("temp").toString();
                views.setTextViewText(R.id.hour_3_temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, hour3Temp, shared), Character.valueOf('°')));
                String hour3Icon = forecast.obj().getJSONArray("hourly").getJSONObject(3).getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.hour_3_icon, getWeatherIcon(hour3Icon));

                views.setTextViewText(R.id.hour_4_time, formatHour(forecast.obj().getJSONArray("hourly").getJSONObject(4).get("dt").toString()));
                String hour4Temp = forecast.obj().getJSONArray("hourly").getJSONObject(4).get("temp").toString();
                views.setTextViewText(R.id.hour_4_temp, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, hour4Temp, shared), Character.valueOf('°')));
                String hour4Icon = forecast.obj().getJSONArray("hourly").getJSONObject(4).getJSONArray("weather").getJSONObject(0).get("icon").toString();
                views.setImageViewResource(R.id.hour_4_icon, getWeatherIcon(hour4Icon));

                // Daily slots 0 to 2 use the first three "daily" entries, whose "temp" is an
                // object with separate "min" and "max" values, each run through formatTemperature.
                views.setTextViewText(R.id.day_0_time, formatWeekday(forecast.obj().getJSONArray("daily").getJSONObject(0).get("dt").toString()));
                String day0Min = forecast.obj().getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("min").toString();
                views.setTextViewText(R.id.day_0_min, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day0Min, shared), Character.valueOf('°')));
                String day0Max = forecast.obj().getJSONArray("daily").getJSONObject(0).getJSONObject("temp").get("max").toString();
                views.setTextViewText(R.id.day_0_max, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day0Max, shared), Character.valueOf('°')));

                views.setTextViewText(R.id.day_1_time, formatWeekday(forecast.obj().getJSONArray("daily").getJSONObject(1).get("dt").toString()));
                String day1Min = forecast.obj().getJSONArray("daily").getJSONObject(1).getJSONObject("temp").get("min").toString();
                views.setTextViewText(R.id.day_1_min, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day1Min, shared), Character.valueOf('°')));
                String day1Max = forecast.obj().getJSONArray("daily").getJSONObject(1).getJSONObject("temp").get("max").toString();
                views.setTextViewText(R.id.day_1_max, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day1Max, shared), Character.valueOf('°')));

                views.setTextViewText(R.id.day_2_time, formatWeekday(forecast.obj().getJSONArray("daily").getJSONObject(2).get("dt").toString()));
                String day2Min = forecast.obj().getJSONArray("daily").getJSONObject(2).getJSONObject("temp").get("min").toString();
                views.setTextViewText(R.id.day_2_min, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day2Min, shared), Character.valueOf('°')));
                String day2Max = forecast.obj().getJSONArray("daily").getJSONObject(2).getJSONObject("temp").get("max").toString();
                views.setTextViewText(R.id.day_2_max, i.a(SimpleAppWidget.formatTemperature(SimpleAppWidget.this, day2Max, shared), Character.valueOf('°')));

                // The filled views still carry the click intent set in updateWidget, so the tap
                // action survives this update.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Builds a fresh layout with a tap action that opens MainActivity and pushes it at the end in
     * every case; when coordinates are available it also starts a forecast request whose callback
     * fills and pushes these same views again.
     */
    private final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        Intent intent2 = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);
        // Reads the private store where Flutter's shared_preferences plugin keeps its values,
        // which is why every key carries the "flutter." prefix.
        SharedPreferences shared = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Only the presence of "flutter.HomeCity" gates the fetch; its value is just logged, while
        // name and coordinates come from the separate home_name, home_lat and home_lon keys.
        if (!shared.contains("flutter.HomeCity")) {
            Log.e("TGG", "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN");
        } else {
            String name = shared.getString("flutter.home_name", "");
            Double valueOf;
            // A missing or empty value leaves the coordinate null, so no request is made. A
            // non-numeric value makes parseDouble throw NumberFormatException.
            String string = shared.getString("flutter.home_lat", "");
            if (string != null && !string.isEmpty()) {
                valueOf = Double.valueOf(Double.parseDouble(string));
            } else {
                valueOf = null;
            }
            String string2 = shared.getString("flutter.home_lon", "");
            Double valueOf2;
            if (string2 != null && !string2.isEmpty()) {
                valueOf2 = Double.valueOf(Double.parseDouble(string2));
            } else {
                valueOf2 = null;
            }
            // Arguments go lon before lat, so valueOf2, read from home_lon, is the longitude.
            HomeLocation home = new HomeLocation(null, name, valueOf2, valueOf, null, 17, null);
            Log.e("TGG", "YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
            Log.e("TGG", shared.getString("flutter.HomeCity", ""));
            Log.e("TGG", String.valueOf(home.toString()));
            // Both coordinates are needed; with either missing the widget keeps only the bare
            // layout pushed below.
            if (home.getLat() != null && home.getLon() != null) {
                Log.e("URLLLLLL", "https://api.openweathermap.org/data/2.5/onecall?lat=" + home.getLat() + "&lon=" + home.getLon());
                // Double.toString builds the query, so lat 51.5 and lon -0.12 give
                // "lat=51.5&lon=-0.12". No units parameter is sent, and formatTemperature treats
                // the returned temperatures as kelvin.
                FuelJsonKt.responseJson(Fuel.INSTANCE.get("https://api.openweathermap.org/data/2.5/onecall?lat=" + home.getLat() + "&lon=" + home.getLon() + "&appid=YOUR_API_KEY", null), new ForecastCallback(home, shared, views, appWidgetManager, appWidgetId));
            }
        }
        // Runs whether or not a request was started, so the click handler is in place even with no
        // home location or a failed fetch.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static final int getWeatherIcon(SimpleAppWidget simpleAppWidget, String str) {
        return simpleAppWidget.getWeatherIcon(str);
    }

    /**
     * Compares the code against each of the eighteen day and night icon codes in turn and returns
     * the drawable of the same name, so "10n" gives R.drawable.i10n; any other code falls back to
     * i01d.
     */
    private final int getWeatherIcon(String str) {
        int resId;
        if (i.a((Object) str, (Object) "01d")) {
            resId = R.drawable.i01d;
        } else if (i.a((Object) str, (Object) "01n")) {
            resId = R.drawable.i01n;
        } else if (i.a((Object) str, (Object) "02d")) {
            resId = R.drawable.i02d;
        } else if (i.a((Object) str, (Object) "02n")) {
            resId = R.drawable.i02n;
        } else if (i.a((Object) str, (Object) "03d")) {
            resId = R.drawable.i03d;
        } else if (i.a((Object) str, (Object) "03n")) {
            resId = R.drawable.i03n;
        } else if (i.a((Object) str, (Object) "04d")) {
            resId = R.drawable.i04d;
        } else if (i.a((Object) str, (Object) "04n")) {
            resId = R.drawable.i04n;
        } else if (i.a((Object) str, (Object) "09d")) {
            resId = R.drawable.i09d;
        } else if (i.a((Object) str, (Object) "09n")) {
            resId = R.drawable.i09n;
        } else if (i.a((Object) str, (Object) "10d")) {
            resId = R.drawable.i10d;
        } else if (i.a((Object) str, (Object) "10n")) {
            resId = R.drawable.i10n;
        } else if (i.a((Object) str, (Object) "11d")) {
            resId = R.drawable.i11d;
        } else if (i.a((Object) str, (Object) "11n")) {
            resId = R.drawable.i11n;
        } else if (i.a((Object) str, (Object) "13d")) {
            resId = R.drawable.i13d;
        } else if (i.a((Object) str, (Object) "13n")) {
            resId = R.drawable.i13n;
        } else if (i.a((Object) str, (Object) "50d")) {
            resId = R.drawable.i50d;
        } else if (i.a((Object) str, (Object) "50n")) {
            resId = R.drawable.i50n;
        } else {
            resId = R.drawable.i01d;
        }
        return resId;
    }

    public static final String formatHour(SimpleAppWidget simpleAppWidget, String str) {
        return simpleAppWidget.formatHour(str);
    }

    /**
     * Same seconds-to-milliseconds conversion as formatWeekday, but the pattern "h a" gives the
     * hour on a 12-hour clock without a leading zero plus the AM/PM marker; parse failures return
     * the exception text.
     */
    private final String formatHour(String str) {
        String str2;
        try {
            str2 = new SimpleDateFormat("h a").format(new Date(Long.parseLong(str) * ((long) 1000)));
        } catch (Exception e) {
            str2 = e.toString();
        }
        return str2;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        RemoteViews views = new RemoteViews(context != null ? context.getPackageName() : null, R.layout.widget);
        final Integer maxHeight = newOptions != null ? newOptions.getInt("appWidgetMaxHeight") : null;
        final Integer maxWidth = newOptions != null ? newOptions.getInt("appWidgetMaxWidth") : null;
        if (maxHeight != null && maxWidth != null) {
            if (maxHeight >= 250 && maxWidth >= 250) {
                views.setViewVisibility(R.id.small_header, View.GONE);
                views.setViewVisibility(R.id.big_header, View.VISIBLE);
                views.setViewVisibility(R.id.hours, View.VISIBLE);
                views.setViewVisibility(R.id.days, View.VISIBLE);
            } else if (maxHeight >= 180 && maxWidth >= 250) {
                views.setViewVisibility(R.id.small_header, View.GONE);
                views.setViewVisibility(R.id.big_header, View.VISIBLE);
                views.setViewVisibility(R.id.hours, View.VISIBLE);
                views.setViewVisibility(R.id.days, View.GONE);
            } else {
                views.setViewVisibility(R.id.small_header, View.VISIBLE);
                views.setViewVisibility(R.id.big_header, View.GONE);
                views.setViewVisibility(R.id.hours, View.GONE);
                views.setViewVisibility(R.id.days, View.GONE);
            }
            if (appWidgetManager != null) {
                // The partial update applies only these visibility changes on top of the current
                // views, keeping the text and icons set by the forecast callback.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id is handled on its own, so every placed instance starts its own forecast
        // request.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g gVar) {
            this();
        }
    }
}
