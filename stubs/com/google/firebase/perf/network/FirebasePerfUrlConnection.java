/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served here).
 * It measures nothing: the connection is handed back unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
