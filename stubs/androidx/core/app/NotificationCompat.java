/*
 * Calls pass straight to android.app.Notification.Builder, so API 26 is needed, unlike AndroidX.
 * setStyle ignores its argument and always sets the platform's decorated custom-view style.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for AndroidX's NotificationCompat, which Maven Central does not serve: the calls that
 * Alarm makes, handing on to android.app.Notification.Builder (API 26 and up).
 */
public class NotificationCompat {

    public static class DecoratedCustomViewStyle {
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setStyle(DecoratedCustomViewStyle style) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
