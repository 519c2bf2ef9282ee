package com.fenvaza.mallcomm.Firebase;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvaza.mallcomm.AppNotifications.NotificationChannels;
import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.DeveloperMode;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.menu.Action;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mallcommapp.savills.R;

import org.json.JSONObject;

import java.util.Map;

/**
 * Receives the centre's push messages: each is logged for developer mode and shown as a
 * notification whose tap performs the action that the message's data names.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static MyFirebaseMessagingService instance;

    /** The service that received the last push, or null before the first. */
    public static MyFirebaseMessagingService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Overwritten on every creation, so getInstance gives whichever service instance was
        // created last.
        instance = this;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The message is logged before processing, so it still reaches the developer log if
        // processing throws.
        DeveloperMode.getInstance().logPushMessage(message);
        processMessage(message);
    }

    /** Shows the message (data "title" and "message") as a notification. */
    public void processMessage(RemoteMessage message) {
        Context context = MallcommApplication.getAppContext();
        Map<String, String> data = message.getData();
        // On Android 8 and later a post to a missing channel is dropped, so the channel is ensured
        // for every message.
        NotificationChannels.createChannel(context);
        // The whole data map is read as the action's JSON, so action fields sit beside title and
        // message.
        Action action = Action.fromJson(new JSONObject(data));
        // A message about a category raises its badge until the category is opened.
        if (action.categoryId > 0) {
            BadgeCountManager.getInstance().increment(action.categoryId, 1);
            BadgeCountManager.getInstance().refreshTree();
            BadgeCountManager.refreshBadges(null);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.DEFAULT)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")))
                .setAutoCancel(true)
                .setContentIntent(MainActivity.getLaunchIntent(action));
        // The message id as tag keeps pushes apart. Messages without an id share a null tag with
        // id 0 and so replace each other.
        NotificationManagerCompat.from(context).notify(message.getMessageId(), 0, builder.build());
    }
}
