/*
 * Acts as home screen and alarm for the app in one JUnit run and prints the results instead of
 * asserting them. Requests.install comes first, so that Fuel's shared instance queues every
 * request and sends One Call URLs to the local server. The home is saved before MainActivity
 * starts and before the widgets are placed, since both read it. runAll comes after the alarm
 * fires, because until then no response reaches a view. Launcher, named in @Config, makes partial
 * widget updates show in getViewFor, which print walks.
 */
package com.pellatro.weather.forecast.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Request;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function1;
import onecall.OneCallServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The README's example: starts the app under Robolectric, its host, with the One Call stand-in serving the
 * forecasts in -Dforecasts, and plays the host's part: writes the home given as -Dhome="name;lat;lon;unit"
 * where the settings side would, starts MainActivity, places two widgets and resizes one, fires the alarm,
 * then prints what the widgets and notification 100 show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Launcher.class)
public class AppHost {

    /** The home screen's part that Robolectric leaves out: a partial update is applied onto the widget as shown. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Replays only the partial update's actions onto the view that getViewFor already
            // holds, so what earlier full updates set stays in place.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /**
     * Holds Fuel's requests until the host runs them on its own thread, where fuel-android calls back too; sends
     * One Call requests to the stand-in.
     */
    static final class Requests extends AbstractExecutorService {
        /**
         * Static so that each install can remove the interceptor the previous one added.
         * FuelManager's instance outlasts a test, and a left-over interceptor could still point
         * One Call URLs at an earlier, closed server.
         */
        static Function1<Function1<? super Request, ? extends Request>, Function1<Request, Request>> route;
        /**
         * Filled by execute and drained by runAll; JobsTest reads it to check that nothing was
         * submitted.
         */
        final Queue<Runnable> queued = new ArrayDeque<>();

        static Requests install(OneCallServer server) {
            Requests requests = new Requests();
            FuelManager fuel = FuelManager.Companion.getInstance();
            fuel.setExecutorService(requests);
            if (route != null) {
                fuel.removeRequestInterceptor(route);
            }
            // Passes each request on after rewriting its URL through server.route, which changes
            // only https URLs for api.openweathermap.org.
            route = next -> request -> {
                request.setUrl(server.route(request.getUrl()));
                return next.invoke(request);
            };
            fuel.addRequestInterceptor(route);
            return requests;
        }

        /**
         * Polls until the queue is empty rather than iterating over it, so work queued while a
         * task runs also runs in this call, on the caller's thread.
         */
        void runAll() {
            for (Runnable next; (next = queued.poll()) != null; ) {
                next.run();
            }
        }

        @Override public void execute(Runnable command) { queued.add(command); }
        @Override public void shutdown() { }
        @Override public List<Runnable> shutdownNow() { return List.of(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
    }

    /**
     * Writes the home the way Flutter's shared_preferences plugin keeps it: in
     * FlutterSharedPreferences, with a flutter. prefix and the name under both HomeCity and
     * home_name. Lat and lon stay text, as the request and the forecast file name use them.
     * JobsTest shows 290.15 K as 17° with unit 1, 63° with 2 and 290° with 3.
     */
    static void saveHome(Context context, String name, String lat, String lon, long unit) {
        context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.HomeCity", name).putString("flutter.home_name", name)
                .putString("flutter.home_lat", lat).putString("flutter.home_lon", lon)
                .putLong("flutter.temp_unit", unit).commit();
    }

    /**
     * Sends the PendingIntent of the next scheduled alarm, as AlarmManager would at its time, then
     * idles the main looper so that what it starts is handled. Fetches it submits still wait in
     * Requests.
     */
    static void fireAlarm(Context context) throws Exception {
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (OneCallServer server = new OneCallServer(Paths.get(System.getProperty("forecasts", "stubs/onecall/forecasts")))) {
            Requests requests = Requests.install(server);
            // An unset -Dhome splits to one empty part, and any count other than four is skipped,
            // so the app then sees no saved home. A unit that isn't a number throws
            // NumberFormatException.
            String[] home = System.getProperty("home", "").split(";");
            if (home.length == 4) {
                saveHome(app, home[0], home[1], home[2], Long.parseLong(home[3]));
            }
            Robolectric.setupActivity(MainActivity.class);
            AppWidgetManager widgets = AppWidgetManager.getInstance(app);
            int[] ids = shadowOf(widgets).createWidgets(SimpleAppWidget.class, R.layout.widget, 2);
            Bundle size = new Bundle();
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 300);
            // Resizes only the second widget, so the output shows a widget at its default size
            // next to a 300 x 300 dp one.
            widgets.updateAppWidgetOptions(ids[1], size);
            fireAlarm(app);
            requests.runAll();
            for (int id : ids) {
                View view = shadowOf(widgets).getViewFor(id);
                System.out.println("widget " + id + (id == ids[1] ? ", resized to 300 x 300 dp" : ""));
                print(view, "  ");
                // Fires the widget's click intent. getNextStartedActivity then takes the started
                // Intent off Robolectric's list, so each widget prints its own tap, or null if the
                // tap started nothing.
                view.performClick();
                System.out.println("  tap opens " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
            if (notification == null) {
                System.out.println("notification 100: none");
                return;
            }
            System.out.println("notification 100, ongoing " + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    + ", small icon " + app.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
            System.out.println("  small view");
            print(notification.contentView.apply(app, null), "    ");
            System.out.println("  big view");
            print(notification.bigContentView.apply(app, null), "    ");
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("  tap opens " + tap);
        }
    }

    /**
     * Walks the tree depth first. A text view prints its text, an image view its drawable's
     * resource name, and a group with an id whether it is visible, followed by its children two
     * spaces deeper. A group without an id prints no line and adds no indent, and any other view
     * prints nothing.
     */
    private static void print(View view, String indent) {
        String name = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            int drawn = ((ImageView) view).getDrawable() == null ? 0 : shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + name + ": " + (drawn == 0 ? "(none)" : view.getResources().getResourceEntryName(drawn)));
        } else if (view instanceof ViewGroup) {
            if (name != null) {
                System.out.println(indent + name + (view.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)"));
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), name == null ? indent : indent + "  ");
            }
        }
    }
}
