/*
 * Calls onStart on the caller's thread, doWork on an AsyncTask pool thread, then onFinish on the
 * main thread.
 */
package com.fenvaza.mallcomm.async;

public abstract class TaskRunner {

    public static void execute(TaskListener listener) {

        listener.onStart();

        new AsyncRequest<Void>(() -> {
            listener.doWork();
            return ResultStatus.Success.toResult();


        }).executeInBackgroundWithCallback(result -> listener.onFinish());
    }
}
