/*
 * Hands out int ids from one atomic counter. Numeric JSON values are used as they are and raise
 * the counter to at least that value. Other values get a new id, which is remembered per name. New
 * ids therefore stay above every numeric id seen so far.
 */
package com.fenvaza.mallcomm.util;

import android.annotation.SuppressLint;
import android.os.Build;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class IdCounter {


    private final HashMap<String, Integer> idsByName;
    private final AtomicInteger counter;

    public IdCounter() {

        this.idsByName = new HashMap<>();
        this.counter = new AtomicInteger();
    }

    /**
     * "42" gives 42 and lifts the counter to at least 42. "lobby" goes to the name map. A missing
     * value fails parseInt and also goes to the name map.
     */
    public int getIdFromJson(JSONObject object, String key) {
        String value = JsonApiClient.optString(object, key);

        try {
            return advanceTo(Integer.parseInt(value));
        } catch (Exception e) {
            return getIdForName(value);
        }
    }

    public int nextId() {
        // The counter starts at 0 and increments before returning, so the first id is 1.
        return counter.incrementAndGet();
    }

    /**
     * Raises the counter to at least minId and returns minId. A zero minId instead allocates a new
     * id.
     */
    @SuppressLint("NewApi")
    public int advanceTo(int minId) {
        if (minId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Keeps the larger value: with the counter at 10 and minId 4, it stays 10.
                counter.updateAndGet((n) -> {
                    return n >= minId ? n : minId;
                });
                return minId;
            } else {
                int current;
                int updated;
                // Retries when another thread changes the counter between the read and the
                // compare-and-set.
                do {
                    current = counter.get();
                    updated = current >= minId ? current : minId;
                } while (!counter.compareAndSet(current, updated));
                // Returns minId even when the counter was already higher, as the API 24 path does.
                return minId;
            }

        } else {
            return nextId();
        }
    }

    public int getIdForName(String name) {
        // Null or empty names never reuse an id; each call stores and returns a fresh one.
        if (name != null && name.length() > 0 && idsByName.containsKey(name)) {
            Integer id = idsByName.get(name);
            if (id != null) {
                return id;
            }
        }

        int id = nextId();
        idsByName.put(name, id);
        return id;
    }
}
