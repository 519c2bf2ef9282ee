/*
 * Runs a ResultSupplier once and hands its ApiResult to a callback, either on a background
 * AsyncTask or directly on a calling thread that is not the main thread. AsyncRequest keeps the
 * Future of its single run and the result the callback stores. Later execute calls therefore reuse
 * that run, and getResult can block on it or return the cached result. The nested task serves as a
 * Future by adding isDone to the methods AsyncTask already has, and it marks results of cancelled
 * runs as Cancelled before passing them on.
 */
package com.fenvaza.mallcomm.async;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncRequest<Type> {

    public static class AsyncRequestTask<Type> extends AsyncTask<Void, Integer, ApiResult<Type>> implements Future<ApiResult<Type>> {

        private ResultSupplier<Type> supplier;
        private ResultCallback<Type> callback;

        private AsyncRequestTask(ResultSupplier<Type> supplier, ResultCallback<Type> callback) {
            this.supplier = supplier;
            this.callback = callback;
        }

        /**
         * THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing on AsyncTask's
         * serial executor. The callback runs later on the main thread through onPostExecute or
         * onCancelled.
         */
        static <Type> Future<ApiResult<Type>> startAsync(ResultSupplier<Type> supplier, ResultCallback<Type> callback) {
            AsyncRequestTask<Type> task = new AsyncRequestTask<>(supplier, callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return task;
        }

        // Runs in the background when called on the main thread, otherwise runs synchronously.
        static <Type> Future<ApiResult<Type>> runSyncOrAsync(ResultSupplier<Type> supplier, ResultCallback<Type> callback) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                return startAsync(supplier, callback);
            } else {
                // On this path the supplier and callback both run on the calling thread before
                // returning, and the returned Future is already done and cannot be cancelled.
                final ApiResult<Type> result = supplier.getResult();
                if (callback != null) {
                    callback.onResult(result);
                }

                return new Future<ApiResult<Type>>() {
                    @Override
                    public boolean cancel(boolean mayInterruptIfRunning) {
                        return false;
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public boolean isDone() {
                        return true;
                    }

                    @Override
                    public ApiResult<Type> get() {
                        return result;
                    }

                    @Override
                    public ApiResult<Type> get(long timeout, TimeUnit unit) {
                        return get();
                    }
                };
            }
        }

        @Override
        protected ApiResult<Type> doInBackground(Void... voids) {
            // A task cancelled before it started returns Cancelled without calling the supplier.
            if (this.isCancelled()) {
                return ResultStatus.Cancelled.toResult();
            }

            return this.supplier.getResult();
        }

        @Override
        protected void onCancelled(ApiResult<Type> result) {
            // AsyncTask passes null here when it was cancelled before doInBackground returned.
            // Cancelled.toResult() comes back as Unknown, so its status is set here as well.
            if (result == null) {
                result = ResultStatus.Cancelled.toResult();
            }
            if (!result.isCancelled()) {
                result.setStatus(ResultStatus.Cancelled);
            }
            if (this.callback != null) {
                this.callback.onResult(result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(ApiResult<Type> typeApiResult) {
            if (this.isCancelled() && !typeApiResult.isCancelled()) {
                typeApiResult.setStatus(ResultStatus.Cancelled);
            }

            if (this.callback != null) {
                this.callback.onResult(typeApiResult);
            }
        }

        @Override
        public boolean isDone() {
            return Status.FINISHED == getStatus();
        }
    }

    private synchronized void setResult(ApiResult<Type> result) {
        this.result = result;
    }

    private ResultSupplier<Type> supplier;
    private ApiResult<Type> result;
    /**
     * Set by the first execute call and never cleared, so the supplier runs at most once per
     * AsyncRequest.
     */
    private Future<ApiResult<Type>> future;

    public AsyncRequest(ResultSupplier<Type> supplier) {
        this.supplier = supplier;
    }

    public synchronized AsyncRequest<Type> executeAsync() {
        return executeAsyncWithCallback(null);
    }

    /**
     * Only the callback given to the first execute call is ever invoked; later calls return this
     * without running anything. Example: then(a) followed by then(b) calls a once and never b.
     */
    public synchronized AsyncRequest<Type> executeAsyncWithCallback(final ResultCallback<Type> callback) {
        if (this.future == null) {
            this.future = AsyncRequestTask.runSyncOrAsync(this.supplier, result -> {
                setResult(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }

        return this;
    }

    public synchronized AsyncRequest<Type> executeInBackground() {
        return executeInBackgroundWithCallback(null);
    }

    /**
     * Unlike executeAsyncWithCallback, this always uses an AsyncTask, even off the main thread, so
     * the supplier never runs on the caller's thread.
     */
    public synchronized AsyncRequest<Type> executeInBackgroundWithCallback(final ResultCallback<Type> callback) {
        if (this.future == null) {
            this.future = AsyncRequestTask.startAsync(this.supplier, result -> {
                setResult(result);
                if (callback != null) {
                    callback.onResult(result);
                }
            });
        }

        return this;
    }

    /** executeAsyncWithCallback under the name that most callers use. */
    public AsyncRequest<Type> then(ResultCallback<Type> callback) {
        return executeAsyncWithCallback(callback);
    }

    /** getResult under the name that most callers use: runs the request and waits for it. */
    public ApiResult<Type> execute() {
        return getResult();
    }

    /** executeAsyncWithCallback under another name that callers use. */
    public AsyncRequest<Type> execute(ResultCallback<Type> callback) {
        return executeAsyncWithCallback(callback);
    }

    //region Helper methods
    public synchronized ApiResult<Type> getResult() {
        ApiResult<Type> result;
        if (this.result == null) {
            executeAsync();

            if (this.future == null) {
                result = ResultStatus.Unknown.toResult();
            } else {
                try {
                    result = this.future.get();
                } catch (InterruptedException e) {
                    result = ResultStatus.Cancelled.toResult();
                    result.setStatus(ResultStatus.Cancelled);
                } catch (Exception e) {
                    result = ResultStatus.Unknown.toResult();
                }
            }
            this.result = result;
        } else {
            result = this.result;
        }
        return result;
    }
    //endregion
}
