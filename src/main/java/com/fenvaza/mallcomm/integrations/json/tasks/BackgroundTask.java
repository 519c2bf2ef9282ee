/*
 * Callbacks for AsyncTaskRunner; subclasses must override doInBackground and onPostExecute, whose
 * base versions throw.
 */
package com.fenvaza.mallcomm.integrations.json.tasks;

public class BackgroundTask<R> {

    public void onPreExecute() {
    }

    public R doInBackground() {
        throw new NullPointerException();
    }

    public void onPostExecute(R result) {
        throw new NullPointerException();
    }
}
