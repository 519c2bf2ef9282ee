/*
 * Runs a BackgroundTask with onPreExecute and onPostExecute on the main thread and doInBackground
 * on a cached thread pool, through one lazily created shared instance.
 */
package com.fenvaza.mallcomm.integrations.json.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTaskRunner {

    private final Handler mainHandler;

    private final Executor executor;

    public AsyncTaskRunner() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
    }

    private <R> void runInBackground(BackgroundTask<R> task) {
        task.onPreExecute();
        executor.execute(() -> {
            R result = task.doInBackground();
            // If doInBackground throws, this post never happens and onPostExecute is not called.
            mainHandler.post(() -> task.onPostExecute(result));
        });
    }

    public <R> void execute(BackgroundTask<R> task) {
        // Calls from other threads are first posted to the main looper so onPreExecute still runs
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInBackground(task);
        }
        else {
            mainHandler.post(() -> runInBackground(task));
        }
    }

    public static AsyncTaskRunner getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AsyncTaskRunner INSTANCE = new AsyncTaskRunner();
    }
}
