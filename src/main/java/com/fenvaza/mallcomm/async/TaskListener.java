/*
 * Callbacks that TaskRunner calls in order: onStart, doWork, then onFinish.
 */
package com.fenvaza.mallcomm.async;

public interface TaskListener {

    public void onStart();

    public void onFinish();

    public void doWork();

}
