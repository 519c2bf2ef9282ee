package com.fenvaza.mallcomm.AppNotifications;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mallcommapp.savills.R;

/**
 * The channel that the app's notifications (announcements and push messages) are posted on.
 */
public class NotificationChannels {
    /**
     * Android keys the user's channel settings by this id, so a new id starts a fresh channel with
     * default settings.
     */
    public static final String DEFAULT = "mallcomm_notifications";

    /** Creates the channel, or renames it to the current language; before Android 8 nothing. */
    public static void createChannel(Context context) {
        // Creating a channel that already exists only updates its name and description, so calling
        // this before every post is cheap.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(DEFAULT, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.notification_channel_name))
                        .setDescription(context.getString(R.string.notification_channel_description))
                        .build());
    }
}
