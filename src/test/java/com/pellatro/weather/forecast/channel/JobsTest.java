/*
 * Checks each job on the app's own MainActivity, Alarm and widget provider under Robolectric, with
 * a new local One Call server and Requests queue per test serving the forecast that writeForecast
 * builds. A test saves the home, places a widget or starts MainActivity and fires the alarm, then
 * calls runAll before reading any views, since fetches stay queued until then. Because of that
 * queue, a test can also prove that no fetch was made by finding it empty. The expected texts
 * follow from the Kelvin values in writeForecast, the UTC zone set in setUp and the Sunday in DT.
 */
package com.pellatro.weather.forecast.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import onecall.OneCallServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The jobs of ../shared/JOBS.md through the app's own classes, with the One Call stand-in serving forecasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Launcher.class)
public class JobsTest {
    /**
     * Has to be the id MainActivity gives its channel, since the alarm's notification is checked
     * to be posted to it.
     */
    private static final String CHANNEL = "com.pellatro.weather.forecast.channel/notif_daily";
    private static final long DT = 1600000000L; // Sunday 2020-09-13, 12:26 UTC

    @Rule public TemporaryFolder forecasts = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private OneCallServer server;
    private AppHost.Requests requests;

    @Before
    public void setUp() throws Exception {
        // Hour and day labels depend on the default zone: in UTC, the first hourly entry, at DT,
        // reads 12 PM, and daily entry 0 reads Sunday.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A new server on a fresh folder and a new Requests for each test, so no forecast or
        // queued request carries over; install also drops the previous test's routing.
        server = new OneCallServer(forecasts.getRoot().toPath());
        requests = AppHost.Requests.install(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** current 290.15 K (17 °C); hourly i: 285.15 + i K; daily i: min 280.15 + i, max 295.15 + i K. */
    private void writeForecast(String currentIcon) throws Exception {
        // Builds 5 hourly entries an hour apart and 7 daily entries a day apart, each with a
        // different icon, into 51.05_3.72.json, so only a home saved as 51.05 and 3.72 gets this
        // forecast. Locale.US keeps %.2f writing a dot, as JSON needs.
        StringBuilder hourly = new StringBuilder();
        StringBuilder daily = new StringBuilder();
        String[] hourIcons = {"01n", "02n", "03n", "04n", "09n"};
        String[] dayIcons = {"01d", "02d", "03d", "04d", "09d", "11d", "13d"};
        for (int i = 0; i < 7; i++) {
            if (i < 5) {
                hourly.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"dt\":%d,\"temp\":%.2f,\"weather\":[{\"icon\":\"%s\"}]}",
                        DT + 3600 * i, 285.15 + i, hourIcons[i]));
            }
            daily.append(i > 0 ? "," : "").append(String.format(Locale.US, "{\"dt\":%d,\"temp\":{\"min\":%.2f,\"max\":%.2f},\"weather\":[{\"icon\":\"%s\"}]}",
                    DT + 86400 * i, 280.15 + i, 295.15 + i, dayIcons[i]));
        }
        // The description is lowercase here, and the tests expect it shown capitalised, as Light
        // rain.
        Files.writeString(forecasts.getRoot().toPath().resolve("51.05_3.72.json"), "{\"current\":{\"dt\":" + DT
                + ",\"temp\":290.15,\"weather\":[{\"icon\":\"" + currentIcon + "\",\"description\":\"light rain\"}]},\"hourly\":["
                + hourly + "],\"daily\":[" + daily + "]}");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * MainActivity has to start first, since it schedules the alarm that fireAlarm sends; runAll
     * then lets the response post notification 100. Gives null when nothing was posted.
     */
    private Notification alarmNotification() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        AppHost.fireAlarm(app);
        requests.runAll();
        return shadowOf(notifications()).getNotification(100);
    }

    private View placedWidget() {
        // With a home saved, placing the widget submits its fetch, and runAll delivers the
        // response before the view is read.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleAppWidget.class, R.layout.widget);
        requests.runAll();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the started Intent off Robolectric's list, so call it once per tap; it throws
     * NullPointerException if the tap started nothing.
     */
    private String tapTarget(View widget) {
        widget.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startMakesTheChannelAndSchedulesTheAlarmEvery12Hours() {
        Robolectric.setupActivity(MainActivity.class);

        assertNotNull(notifications().getNotificationChannel(CHANNEL));
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(12 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsTheOngoingNotificationFromTheForecast() throws Exception {
        writeForecast("10d");
        AppHost.saveHome(app, "Gent, Flanders", "51.05", "3.72", 1);

        Notification notification = alarmNotification();

        assertEquals(CHANNEL, notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.i10d, notification.getSmallIcon().getResId());
        View small = notification.contentView.apply(app, null);
        assertEquals(R.drawable.i10d, image(small, R.id.icon));
        // 290.15 K shows as 17°, and daily entry 0's 280.15 and 295.15 K as 7°/22°. The name shows
        // only the part before the comma.
        assertEquals("Gent 17° Light rain 7°/22°", text(small, R.id.name) + " " + text(small, R.id.temp) + " "
                + text(small, R.id.desc) + " " + text(small, R.id.minmax));
        View big = notification.bigContentView.apply(app, null);
        assertEquals("Gent 17° Light rain", text(big, R.id.name) + " " + text(big, R.id.temp) + " " + text(big, R.id.desc));
        // The big view's hour slots hold days, starting the day after today. Slot 0 is daily entry
        // 1, Monday, at 281.15 and 296.15 K as 8°/23° with 02d; slot 5 is daily entry 6, Saturday,
        // at 13°/28° with 13d.
        assertEquals("Mon 8°/23°", text(big, R.id.hour_0_time) + " " + text(big, R.id.hour_0_temp));
        assertEquals(R.drawable.i02d, image(big, R.id.hour_0_icon));
        assertEquals("Sat 13°/28°", text(big, R.id.hour_5_time) + " " + text(big, R.id.hour_5_temp));
        assertEquals(R.drawable.i13d, image(big, R.id.hour_5_icon));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void widgetShowsTheForecastAndOpensTheApp() throws Exception {
        writeForecast("10d");
        AppHost.saveHome(app, "Gent, Flanders", "51.05", "3.72", 1);

        View widget = placedWidget();

        assertEquals("Gent 17° Gent 17°", text(widget, R.id.name) + " " + text(widget, R.id.temp) + " "
                + text(widget, R.id.name2) + " " + text(widget, R.id.temp2));
        assertEquals(R.drawable.i10d, image(widget, R.id.icon));
        assertEquals(R.drawable.i10d, image(widget, R.id.icon2));
        // Hour 0 is DT, 12:26 UTC, labelled 12 PM, with 285.15 K as 12°. Hour 4 is four hours
        // later, 16° with 09n. Day 0 is Sunday, 7° to 22°, and day 2 is Tuesday, 9° to 24°.
        assertEquals("12 PM 12°", text(widget, R.id.hour_0_time) + " " + text(widget, R.id.hour_0_temp));
        assertEquals("4 PM 16°", text(widget, R.id.hour_4_time) + " " + text(widget, R.id.hour_4_temp));
        assertEquals(R.drawable.i09n, image(widget, R.id.hour_4_icon));
        assertEquals("Sunday 7° 22°", text(widget, R.id.day_0_time) + " " + text(widget, R.id.day_0_min) + " " + text(widget, R.id.day_0_max));
        assertEquals("Tuesday 9° 24°", text(widget, R.id.day_2_time) + " " + text(widget, R.id.day_2_min) + " " + text(widget, R.id.day_2_max));
        assertEquals(MainActivity.class.getName(), tapTarget(widget));
    }

    @Test
    public void resizeShowsTheSectionsThatFitTheSizeAndKeepsTheForecast() throws Exception {
        writeForecast("10d");
        AppHost.saveHome(app, "Gent, Flanders", "51.05", "3.72", 1);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleAppWidget.class, R.layout.widget);
        requests.runAll();

        // Read as small header, big header, hours, days. Width 250 with height 180 brings the big
        // header and the hours, and the days need more height: 250 shows them and 180 doesn't. One
        // dp less in either direction leaves only the small header.
        assertEquals("-+++", sections(id, 250, 250));
        assertEquals("-++-", sections(id, 250, 180));
        assertEquals("+---", sections(id, 250, 179));
        assertEquals("+---", sections(id, 249, 250));
        // The home screen builds the widget again from what it was sent, as after a rotation.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(id);
        // After the rebuild, the name, temperature and tap are still there, so rebuilding from
        // what the app sent keeps the forecast.
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals("Gent 17°", text(widget, R.id.name) + " " + text(widget, R.id.temp));
        assertEquals(MainActivity.class.getName(), tapTarget(widget));
    }

    /** small_header, big_header, hours, days: + shown, - hidden. */
    private String sections(int id, int width, int height) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        // No runAll follows, so the sections must change from the options alone, without waiting
        // on a fetch.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, size);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        StringBuilder shown = new StringBuilder();
        for (int section : new int[] {R.id.small_header, R.id.big_header, R.id.hours, R.id.days}) {
            shown.append(widget.findViewById(section).getVisibility() == View.VISIBLE ? '+' : '-');
        }
        return shown.toString();
    }

    @Test
    public void fahrenheitAndOtherUnitsInWidgetAndNotification() throws Exception {
        writeForecast("10d");
        // Unit 2 turns 290.15 K, which is 17 °C, into 62.6 °F, shown as 63°. The min and max of 7
        // and 22 °C become 44.6 and 71.6, shown as 45°/72°, so values are rounded. Unit 3 shows
        // the Kelvin values rounded.
        String[][] byUnit = {{"2", "63°", "45°/72°"}, {"3", "290°", "280°/295°"}};
        for (String[] expected : byUnit) {
            // Each round saves the new unit, places a new widget and starts MainActivity again,
            // and notification 100 is posted again, so the latest post is the one read.
            AppHost.saveHome(app, "Gent, Flanders", "51.05", "3.72", Long.parseLong(expected[0]));
            View widget = placedWidget();
            View small = alarmNotification().contentView.apply(app, null);

            assertEquals(expected[1], text(widget, R.id.temp));
            assertEquals(expected[2].split("/")[1], text(widget, R.id.day_0_max));
            assertEquals(expected[1] + " " + expected[2], text(small, R.id.temp) + " " + text(small, R.id.minmax));
        }
    }

    @Test
    public void unknownIconCodeShowsClearDay() throws Exception {
        // 99x matches no drawable, and both the widget and the notification's small icon fall back
        // to 01d.
        writeForecast("99x");
        AppHost.saveHome(app, "Gent, Flanders", "51.05", "3.72", 1);

        assertEquals(R.drawable.i01d, image(placedWidget(), R.id.icon));
        assertEquals(R.drawable.i01d, alarmNotification().getSmallIcon().getResId());
    }

    @Test
    public void withoutSavedHomeOrItsPlaceNothingIsFetchedOrPosted() throws Exception {
        writeForecast("10d");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleAppWidget.class, R.layout.widget);
        Robolectric.setupActivity(MainActivity.class);
        AppHost.fireAlarm(app);

        // runAll was never called and execute only queues, so an empty queue means nothing was
        // submitted; the widget keeps an empty name but still opens the app.
        assertTrue(requests.queued.isEmpty());
        assertNull(shadowOf(notifications()).getNotification(100));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals("", text(widget, R.id.name));
        assertEquals(MainActivity.class.getName(), tapTarget(widget));

        // A saved name with empty lat and lon counts as no place, and placing a widget still
        // submits nothing.
        AppHost.saveHome(app, "Gent, Flanders", "", "", 1);
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SimpleAppWidget.class, R.layout.widget);
        assertTrue(requests.queued.isEmpty());
        assertEquals(MainActivity.class.getName(), tapTarget(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)));
    }

    @Test
    public void failedRequestChangesNothing() throws Exception {
        // There is no file for 1.5_2.5, so the server answers 404; the widget keeps an empty name
        // and no notification is posted.
        AppHost.saveHome(app, "Nowhere", "1.5", "2.5", 1);

        assertEquals("", text(placedWidget(), R.id.name));
        assertNull(alarmNotification());
    }
}
