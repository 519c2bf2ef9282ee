/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging,
 * not served here): a push message read from the extras of the intent that delivers it, with the
 * members the app calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public long getSentTime() {
        return bundle.getLong("google.sent_time");
    }

    /** The message's own key-value pairs: every string extra but the delivery's. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Firebase also drops "gcm." and collapse_key extras; this stub keeps them in the
            // data.
            if (value instanceof String && !key.startsWith("google.") && !key.equals("from") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
