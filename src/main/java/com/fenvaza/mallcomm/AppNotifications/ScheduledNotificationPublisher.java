package com.fenvaza.mallcomm.AppNotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.util.Timestamp;

import java.util.function.Consumer;

/**
 * Shows a notification at a given time: an alarm brings the notification back to this receiver
 * (declared in the manifest), which posts it under its tag. A later schedule with the same tag
 * replaces the earlier one.
 */
public class ScheduledNotificationPublisher extends BroadcastReceiver {
    /**
     * Every scheduled notification shares this id; only the tag tells them apart.
     */
    static final int NOTIFICATION_ID = 1;
    private static final String EXTRA_TAG = "notification.tag";
    private static final String EXTRA_NOTIFICATION = "notification";

    /**
     * Sets the alarm and returns its handle at once, so onLater (for a handle that comes back
     * later) is not called.
     */
    public static ScheduledNotification schedule(String tag, Notification notification, Timestamp when, Consumer<ScheduledNotification> onLater) {
        Context context = MallcommApplication.getAppContext();
        // PendingIntent matching ignores extras, so the tag goes into the data URI. Different tags
        // then get separate alarms, and the same tag gets the same alarm.
        Intent intent = new Intent(context, ScheduledNotificationPublisher.class)
                .setData(Uri.fromParts("notification", tag, null))
                .putExtra(EXTRA_TAG, tag)
                .putExtra(EXTRA_NOTIFICATION, notification);
        // FLAG_UPDATE_CURRENT puts the new notification's extras into an existing alarm with the
        // same tag.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, when.getMillis(), alarm);
        return new ScheduledNotification(context, tag, alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
        // An intent that arrives without the notification extra posts nothing.
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(intent.getStringExtra(EXTRA_TAG), NOTIFICATION_ID, notification);
        }
    }
}
