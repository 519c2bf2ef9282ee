/*
 * An AsyncTask base whose background step throws AbstractMethodError whenever it runs; attach
 * takes a Hook and does nothing with it.
 */
package com.fenvaza.mallcomm.profile;

import android.os.AsyncTask;

import com.fenvaza.mallcomm.async.ApiResult;

public class ProfileTaskBase extends AsyncTask<Void, Void, ApiResult> {

    public static void attach(Hook hook) {
    }

    // Background work is not implemented by this task
    @Override
    protected ApiResult doInBackground(Void... voids) {
        throw new AbstractMethodError();
    }

    public abstract static class Hook {
    }

}
