/*
 * Fetches JSON from the first URL given, in the background, and optionally reloads badge counts
 * after a successful fetch. On any exception it logs the error with its calling frame, logs the
 * URL, and returns an empty JSONObject. The post-execute and progress hooks do nothing here.
 */
package com.fenvaza.mallcomm.tasks;

import android.os.AsyncTask;

import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;

import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<String, Integer, JSONObject> {
    private boolean withBadge;

    public JsonFetchTask() {
        this.withBadge = false;
    }

    public JsonFetchTask(boolean withBadge) {
        this.withBadge = withBadge;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(JSONObject result) {

    }

    @Override
    protected JSONObject doInBackground(String... urls) {

        JSONObject json = new JSONObject();
        try {
            json = JsonApiClient.fetchJson(urls[0]);
            // Skipped when fetchJson throws, because control jumps straight to the catch block.
            if (withBadge) BadgeCountManager.reload();
        } catch(Exception ex) {
            // In getStackTrace, index 0 is getStackTrace itself, 1 is this method and 2 is the
            // frame that called it.
            RequestBuilder.logError(ex, Thread.currentThread().getStackTrace()[2]);

            Logger.debug("ZEPHYR", "URL:" + urls[0]);
        }
        return json;
    }
}
