/*
 * Turns server announcements into local notifications and keeps a daily background job that
 * refreshes them. loadNotifications fetches the list, replaces the pending notifications through
 * scheduleAll, and makes sure the periodic WorkManager job exists. Both fetch and
 * NotificationsWorker.doWork run it. scheduleAll cancels what is pending, then expands each
 * announcement into fire times within the next seven days. stop clears pending notifications and
 * cancels the job, and CachedManager.clearAll calls it.
 */
package com.fenvaza.mallcomm.api.managers;

import android.app.Notification;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.AppNotifications.NotificationChannels;
import com.fenvaza.mallcomm.AppNotifications.ScheduledNotification;
import com.fenvaza.mallcomm.AppNotifications.ScheduledNotificationPublisher;
import com.fenvaza.mallcomm.Helpers.DeveloperMode;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.tabs.announcement.Announcement;
import com.fenvaza.mallcomm.data.remote.NotificationsRemote;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.util.Duration;
import com.fenvaza.mallcomm.util.TimeOfDay;
import com.fenvaza.mallcomm.util.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NotificationsManager extends CachedManager<List<Announcement>> {
	private static boolean DEBUG = RequestBuilder.isDebug();

	private static void log(String message) {
		if (DEBUG) {
			Logger.log("NotificationsManager", message);
		}
	}

	/**
	 * Handles of notifications given to the publisher; scheduleAt fills it, and cancelScheduled
	 * cancels and empties it.
	 */
	private final List<ScheduledNotification> scheduled = new ArrayList<>();

	/**
	 * Non-null once scheduleWorker has enqueued the job in this process; stop sets it back to
	 * null.
	 */
	private WorkerSchedule worker;

	private ApiResult<List<Announcement>> loadNotifications() {
		try {
			// While the application is not ready, returns a cancelled result without calling the
			// server or touching schedules.
			if (!MallcommApplication.isReady()) {
				return ResultStatus.Cancelled.toResult();
			}
			ApiResult<List<Announcement>> response = NotificationsRemote.getInstance().execute();
			// Pending notifications are replaced only on success with non-null data, so a failed
			// call leaves the earlier ones in place.
			if (response.isSuccess() && response.getData() != null) {
				NotificationsManager.getInstance().scheduleAll(response.getData());
			}
			// The job is checked or enqueued after every call that gets this far, whether the call
			// succeeded or failed.
			scheduleWorker();
			return response;
		} catch (Exception e) {
			MallcommApplication.logException(e);
			// Any exception becomes an Unknown result, which doWork then sorts into retry or
			// failure.
			return ResultStatus.Unknown.toResult();
		}
	}

	private static class NotificationsManagerHolder {
		private static final NotificationsManager INSTANCE = new NotificationsManager();
	}

	public static NotificationsManager getInstance() {
		return NotificationsManagerHolder.INSTANCE;
	}

	private void cancelScheduled() {
		for (ScheduledNotification notification : scheduled) {
			notification.cancel();
		}
		scheduled.clear();
	}

	/**
	 * Builds one notification for the announcement and hands it to the publisher to fire at the
	 * given time.
	 */
	private void scheduleAt(Announcement announcement, int index, Timestamp when) {
		log("Schedule: " + StringUtils.padRight(announcement.getSchedule().getFrequency().name(), 6) + " - " + when.toString() + " - { id: " + announcement.getId() + ", title: '" + announcement.getTitle() + "', message: '" + announcement.getMessage() + "' }");
		DeveloperMode.getInstance().logNotification(announcement, index, when);

		Context context = MallcommApplication.getAppContext();
		NotificationChannels.createChannel(context);

		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.DEFAULT);

		builder.setSmallIcon(R.drawable.ic_stat_ic_notification);
		builder.setContentTitle(announcement.getTitle());
		builder.setContentText(announcement.getMessage());

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(announcement.getMessage());
		builder.setStyle(style);

		builder.setAutoCancel(true);
		builder.setSound(notificationSound);
		builder.setWhen(when.getMillis());
		builder.setShowWhen(true);

		builder.setContentIntent(MainActivity.getLaunchIntent(announcement.getAction()));

		Notification notification = builder.build();
		// The tag joins the announcement id and occurrence index, so each occurrence gets its own
		// tag; for example, id 42 at index 3 gives NOTIFICATIONS_MANAGER_42_3.
		String tag = "NOTIFICATIONS_MANAGER_" + announcement.getId() + "_" + index;
		ScheduledNotification scheduledItem = ScheduledNotificationPublisher.schedule(tag, notification, when, scheduled::add);
		if (scheduledItem != null) {
			scheduled.add(scheduledItem);
		}
	}

	private void scheduleAnnouncement(Timestamp now, Announcement announcement) {
		// Occurrences start from the later of now and the show date, and first is the schedule's
		// time-of-day taken from that base with nextAtUtc.
		Timestamp base = (now.isAfter(announcement.getShowDate()) ? now : announcement.getShowDate());
		Timestamp first = base.nextAtUtc(announcement.getSchedule().getTime());
		Timestamp end = announcement.getEndDate();
		int index = 0;
		switch (announcement.getSchedule().getFrequency()) {
			case single:
				// An empty end date means there is no end, so the occurrence is kept.
				if (first.isBefore(end) || end.isEmpty()) {
					scheduleAt(announcement, index, first);
				}
				break;
			case daily:
				// Gives up to seven occurrences, one a day from first; index counts only the kept
				// ones, so tags stay consecutive.
				for (int i = 0; i < 7; i++) {
					Timestamp when = first.plus(Duration.of(i, TimeUnit.DAYS));
					if (when.isBefore(end) || end.isEmpty()) {
						scheduleAt(announcement, index++, when);
					}
				}
				break;
			case weekly:
				// Walks the same seven days but keeps only the days whose weekday the schedule
				// applies on, so each chosen weekday fires at most once per refresh.
				for (int i = 0; i < 7; i++) {
					Timestamp when = first.plus(Duration.of(i, TimeUnit.DAYS));
					if (when.isBefore(end) || end.isEmpty()) {
						if (announcement.getSchedule().appliesOn(when.getWeekday())) {
							scheduleAt(announcement, index++, when);
						}
					}
				}
				break;
		}
	}

	/**
	 * Marks that the job was set up in this process and holds its repeat unit; the request below
	 * repeats every 1 day.
	 */
	private static class WorkerSchedule {
		final TimeUnit unit = TimeUnit.DAYS;
	}

	private void scheduleWorker() {
		WorkManager manager = WorkManager.getInstance(MallcommApplication.getAppContext());
		// Once the job has been set up here, a lookup by tag returns early if any work exists; get
		// blocks until WorkManager answers. On first use in a process worker is null, so the job
		// is enqueued again.
		if (worker != null) {
			try {
				ListenableFuture<List<WorkInfo>> workInfos = manager.getWorkInfosByTag("NOTIFICATIONS_WORKER");
				List<WorkInfo> info = workInfos.get();
				if (info.size() > 0) {
					log("Already scheduled: " + info.get(0).toString());
					return;
				}
			} catch (Exception e) {
				MallcommApplication.logException(e);
			}
		}

		worker = new WorkerSchedule();
		Constraints.Builder constraintsBuilder = new Constraints.Builder();
		// The job runs only while a network connection is available.
		constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
		Constraints constraints = constraintsBuilder.build();

		Timestamp now = Timestamp.now();
		Timestamp start = now.nextAtLocal(TimeOfDay.parseTimeOfDay("01:00am"));

		// Starts at the next local 01:00 plus or minus one random hour, which spreads devices over
		// 00:00 to 02:00. For example, at 22:00 the delay is 3 h plus or minus 60 min.
		Duration delay = Duration.between(now, start).plus(Duration.ofRandom(1, TimeUnit.HOURS));

		PeriodicWorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(NotificationsWorker.class, 1, worker.unit);
		requestBuilder = requestBuilder.setInitialDelay(delay.getIn(TimeUnit.MINUTES), TimeUnit.MINUTES);
		requestBuilder = requestBuilder.addTag("NOTIFICATIONS_WORKER");
		requestBuilder = requestBuilder.setConstraints(constraints);
		PeriodicWorkRequest request = requestBuilder.build();
		// REPLACE swaps any job with this unique name for the new one, which also resets its
		// initial delay.
		manager.enqueueUniquePeriodicWork("NOTIFICATIONS_WORKER", ExistingPeriodicWorkPolicy.REPLACE, request);
	}

	/**
	 * Synchronized so that a fetch and the worker cannot interleave cancelling and refilling
	 * scheduled; elements that are not Announcement are skipped.
	 */
	private synchronized void scheduleAll(List<?> announcements) {
		cancelScheduled();
		DeveloperMode.getInstance().clearNotificationLog();
		if (!announcements.isEmpty()) {
			final Timestamp now = Timestamp.now();
			for (Object element : announcements) {
				if (element instanceof Announcement) {
					scheduleAnnouncement(now, (Announcement)element);
				}
			}
		}
	}

	@Override
	public AsyncRequest<List<Announcement>> fetch(ResultCallback<List<Announcement>> callback) {
		AsyncRequest<List<Announcement>> request = new AsyncRequest<>(() -> loadNotifications());
		request.executeInBackground();
		return request;
	}

	public static class NotificationsWorker extends Worker {
		@Override
		public ListenableWorker.Result doWork() {
			ApiResult<List<Announcement>> result = NotificationsManager.getInstance().loadNotifications();
			// Success ends this run, a network issue asks WorkManager to retry, and anything else,
			// including the cancelled result while the app is not ready, reports failure.
			if (result.isSuccess()) {
				return ListenableWorker.Result.success();
			}
			if (result.isNetworkIssue()) {
				return ListenableWorker.Result.retry();
			}
			return ListenableWorker.Result.failure();
		}

		public NotificationsWorker(Context context, WorkerParameters params) {
			super(context, params);
		}
	}

	public void stop() {
		// An empty list cancels every pending notification and clears the developer log without
		// scheduling new ones.
		scheduleAll(Collections.emptyList());
		if (worker != null) {
			WorkManager manager = WorkManager.getInstance(MallcommApplication.getAppContext());
			// Cancels by tag and clears worker, so the next load enqueues a fresh job.
			manager.cancelAllWorkByTag("NOTIFICATIONS_WORKER");
			worker = null;
		}
	}
}
