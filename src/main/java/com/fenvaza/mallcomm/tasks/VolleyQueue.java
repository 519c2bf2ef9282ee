/*
 * Builds a single RequestQueue the first time getInstance is called, and callers then feed it
 * through add. The queue is started in the constructor, so a request added later is handled by
 * Volley's own dispatcher threads. The context is read only for its cache directory and is not
 * kept.
 */
package com.fenvaza.mallcomm.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley request queue, started on first use: HttpURLConnection, with its cache in
 * cacheDir/volley.
 */
public class VolleyQueue {
    private static VolleyQueue instance;
    private final RequestQueue queue;

    private VolleyQueue(Context context) {
        queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    /**
     * Synchronized, so two first calls from different threads cannot build two queues. Only the
     * first caller's context is used; the contexts of later callers are ignored.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    /**
     * Hands back the request that Volley's add returns, so the caller can keep it to tag or cancel
     * it.
     */
    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
