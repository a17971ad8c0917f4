package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** Stand-in for the shrunk notification compat helper: makes channels and builders (API 26 and later). */
public final class NotificationChannelHelper {
    /** Nothing to prepare: the framework's channel classes are always there from API 26. */
    public static void ensureInitialized() {
    }

    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /** Alerts use vibration and lights and show on the lock screen. */
    public static void configure(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
