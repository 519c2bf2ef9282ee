/*
 * Delivers a push as a MESSAGING_EVENT intent straight to MyFirebaseMessagingService and checks
 * the notification it posts. The title and text come from the intent's extras. The tap intent
 * opens MainActivity with an Action for the pushed category.
 */
package com.fenvaza.mallcomm.Firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.menu.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        // All values travel as string extras, as a push's data does; category_id is the string
        // "102".
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "m1").putExtra("from", "centre")
                .putExtra("title", "Car park closed").putExtra("message", "Use the north entrance today.")
                .putExtra("action_type", "PICKED").putExtra("category_id", "102");
        // create() runs the service's onCreate first; startCommand then hands it the intent as the
        // platform would.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager shown = app.getSystemService(NotificationManager.class);
        // The notification is expected under the message id as its tag and 0 as its id, so a push
        // without a message id would not be found here.
        Notification notification = shadowOf(shown).getNotification("m1", 0);
        assertEquals("Car park closed", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Use the north entrance today.", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // The content PendingIntent's saved intent is the one a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The Action rides as a parcelable under "main.action"; its category id must come out as
        // the int 102 parsed from the string extra.
        Action action = open.getParcelableExtra("main.action");
        assertEquals(102, action.categoryId);
    }
}
