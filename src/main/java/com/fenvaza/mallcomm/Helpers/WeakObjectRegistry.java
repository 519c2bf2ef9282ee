package com.fenvaza.mallcomm.Helpers;

import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This registry allows storing objects, which can be released to the garbage collector if
 * no references are held. use this object to store/retrieve objects, and mitigate the risk
 * of leaking
 */
public class WeakObjectRegistry {
    /**
     * There is one process-wide instance. Its map is a plain HashMap with no locking.
     */
    final static WeakObjectRegistry instance = new WeakObjectRegistry();
    public static WeakObjectRegistry getInstance() {
        return instance;
    }

    /**
     * Entries stay in the map after their object is collected, until they are taken by key.
     */
    Map<String, WeakReference<Object>> references = new HashMap<>();
    public String storeWithRandomKey(Object obj) {
        String key = UUID.randomUUID().toString();
        this.put(obj, key);
        return key;
    }

    /** Store a reference, and put the key in the given intent */
    public String putInIntent(Object obj, Intent intentInto, String key) {
        // The stored key is a fresh UUID. The given key only names the intent extra that carries
        // it.
        String k = this.storeWithRandomKey(obj);
        intentInto.putExtra(key, k);
        this.put(obj, k);
        return k;
    }

    public String putInBundle(Object obj, Bundle bundleInto, String key) {
        String k = storeWithRandomKey(obj);
        bundleInto.putString(key, k);
        this.put(obj, k);
        return k;
    }

    public String put(Object obj, String key) {
        this.references.put(key, new WeakReference<Object>(obj));
        return key;
    }

    public Object getFromBundle(Bundle bundleFrom, String key) {
        if(bundleFrom.containsKey(key)) {
            String k = bundleFrom.getString(key, "");
            return takeByKey(k);
        }
        return null;
    }

    /**
     * This removes the entry, so each key can be taken only once. It returns null when the key is
     * absent or the object was already collected.
     */
    public Object takeByKey(String key) {
        try {
            WeakReference<Object> ref = references.remove(key);
            if(ref != null) {
                return ref.get();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
