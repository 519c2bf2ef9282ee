package com.fenvaza.mallcomm.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvaza.mallcomm.Helpers.AlertManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Background jobs of the main screen that run at most once per interval: tryRun runs a job only
 * when it is due, run runs it now, schedule runs it after a short delay, reset makes it due again
 * and cancel drops a scheduled run.
 */
public class TaskScheduler {
    public enum TaskType {
        /** Reloads the app's alerts (its badge counts). */
        AppAlertsTask(5 * 60 * 1000L),
        /** Asks for pending reviews; the server offers none to fetch, so it has no work. */
        Reviews(24 * 60 * 60 * 1000L);

        final long interval;

        TaskType(long interval) {
            this.interval = interval;
        }
    }

    static final long SCHEDULE_DELAY = 2000;

    private static final Map<TaskType, Long> lastRun = new EnumMap<>(TaskType.class);
    private static final Map<TaskType, Runnable> scheduled = new EnumMap<>(TaskType.class);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Runs the job when its interval has passed since its last run; true if it ran. */
    public static synchronized boolean tryRun(TaskType type, Activity activity) {
        Long last = lastRun.get(type);
        // elapsedRealtime is unaffected by changes to the wall clock. A job never run is always
        // due.
        if (last != null && SystemClock.elapsedRealtime() - last < type.interval) {
            return false;
        }
        return run(type, activity);
    }

    /** Runs the job now; true if it had work to do. */
    public static synchronized boolean run(TaskType type, Activity activity) {
        // Running now replaces any pending scheduled run of the same job.
        cancel(type);
        // The time is recorded even for a job with no work, so tryRun won't retry it before its
        // interval.
        lastRun.put(type, SystemClock.elapsedRealtime());
        switch (type) {
            case AppAlertsTask:
                AlertManager.getInstance().refresh();
                return true;
            default:
                return false;
        }
    }

    public static synchronized void schedule(final TaskType type, final Activity activity) {
        cancel(type);
        // The delayed run goes through run(), so it also clears its own entry and records its
        // time.
        Runnable task = () -> run(type, activity);
        scheduled.put(type, task);
        // The job runs on the main thread SCHEDULE_DELAY (2000 ms) from now. Scheduling again
        // restarts the delay.
        handler.postDelayed(task, SCHEDULE_DELAY);
    }

    public static synchronized void cancel(TaskType type) {
        // A job with nothing pending is a no-op.
        Runnable task = scheduled.remove(type);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }

    public static synchronized void reset(TaskType type) {
        // The next tryRun will run the job regardless of when it last ran.
        lastRun.remove(type);
    }
}
