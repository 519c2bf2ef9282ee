/*
 * Checks end to end that fetching the signed-in centre's announcements schedules one alarm per
 * showing, that each alarm posts a notification opening the main screen, that a daily unique
 * worker refetches and replaces rather than adds alarms, and that stop clears alarms,
 * notifications and the worker. A local CentreServer supplies the data. The centre is chosen by
 * setting AppState's account before fetching. The second test samples the worker's random initial
 * delay repeatedly against the time left until the next 01:00.
 */
package com.fenvaza.mallcomm.api.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.tabs.announcement.Announcement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.time.ZonedDateTime;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {

    @Test
    public void theCentresAnnouncementsAreScheduledRefreshedDailyAndStopped() throws Exception {
        // The account's centreId selects which centre's announcements the local server returns, so
        // it must be set before fetchDefault.
        CentreServer.start();
        AppState.getInstance().account = new Account();
        AppState.getInstance().account.centreId = 1;
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        NotificationManager shown = app.getSystemService(NotificationManager.class);

        // The ended announcement and the other centre's are not served: once, seven days, two weekend days.
        List<Announcement> announcements = NotificationsManager.getInstance().fetchDefault().getResult().getData();
        assertEquals(3, announcements.size());
        assertEquals(1 + 7 + 2, alarms.getScheduledAlarms().size());

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Firing every PendingIntent by hand stands in for the alarm clock, and the broadcasts
            // are delivered when the main looper is idled below.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> titles = new HashSet<>();
        // Titles go into a set because the ten notifications repeat three announcements, and the
        // tap intent of each must target MainActivity.
        for (Notification notification : shadowOf(shown).getAllNotifications()) {
            titles.add(notification.extras.getString(NotificationCompat.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(10, shadowOf(shown).size());
        assertEquals(new HashSet<>(List.of("Late night shopping", "Free parking after six", "Weekend market")), titles);

        WorkManager work = WorkManager.getInstance(app);
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("NOTIFICATIONS_WORKER").get().get(0).getState());
        // A direct executor and null collaborators are enough because doWork is called straight
        // away below, not through WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new NotificationsManager.NotificationsWorker(app, params).doWork());
        // The count is still ten after the worker's refetch, so rescheduling replaces the earlier
        // alarms instead of adding to them.
        assertEquals(10, alarms.getScheduledAlarms().size());

        NotificationsManager.getInstance().stop();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(shown).size());
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfosForUniqueWork("NOTIFICATIONS_WORKER").get().get(0).getState());
    }

    @Test
    public void theDailyWorkerStartsWithinAnHourOfOneAtNight() throws Exception {
        CentreServer.start();
        AppState.getInstance().account = new Account();
        AppState.getInstance().account.centreId = 1;
        Application app = RuntimeEnvironment.getApplication();
        // Each fetch after a stop enqueues the worker again with a new random start.
        for (int i = 0; i < 12; i++) {
            NotificationsManager.getInstance().fetchDefault().getResult();
            ZonedDateTime now = ZonedDateTime.now();
            ZonedDateTime one = now.toLocalDate().atTime(1, 0).atZone(now.getZone());
            // This is the time in milliseconds until the next 01:00, using tomorrow's 01:00 once
            // today's has passed; for example, at 23:30 it is 90 minutes, or 5,400,000 ms.
            long toOne = (one.isBefore(now) ? one.plusDays(1) : one).toInstant().toEpochMilli() - now.toInstant().toEpochMilli();
            UUID id = WorkManager.getInstance(app).getWorkInfosForUniqueWork("NOTIFICATIONS_WORKER").get().get(0).getId();
            // Reads the delay stored in WorkManager's database on a pool thread and waits for it.
            long delay = CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id.toString()).initialDelay).get();
            // The delay may differ from the time to 01:00 by up to 62 minutes either way, which
            // covers a start within an hour of one o'clock plus a little slack.
            assertTrue(delay + " ms, 01:00 in " + toOne + " ms", Math.abs(delay - toOne) <= TimeUnit.MINUTES.toMillis(62));
            NotificationsManager.getInstance().stop();
        }
    }
}
