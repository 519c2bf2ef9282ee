package com.fenvaza.mallcomm.AppNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * A notification waiting for its time, or already shown: cancel() takes back both the alarm and
 * the shown notification.
 */
public class ScheduledNotification {
    private final Context context;
    private final String tag;
    private final PendingIntent alarm;

    ScheduledNotification(Context context, String tag, PendingIntent alarm) {
        this.context = context;
        this.tag = tag;
        this.alarm = alarm;
    }

    public void cancel() {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        // The PendingIntent itself is cancelled too, so no other holder of it can fire it
        // afterwards.
        alarm.cancel();
        // The tag together with the shared id names exactly the notification that onReceive
        // posted.
        NotificationManagerCompat.from(context).cancel(tag, ScheduledNotificationPublisher.NOTIFICATION_ID);
    }
}
