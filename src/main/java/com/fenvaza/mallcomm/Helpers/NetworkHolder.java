package com.fenvaza.mallcomm.Helpers;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkHttpClient;

/** Holds the app's network clients. */
public class NetworkHolder {

    /**
     * The one HTTP client that the app's connections share, trusting the platform's certificate
     * authorities; callers derive their own clients from it.
     */
    public static class TrustedSslClient {
        /**
         * Created when the class loads, so getInstance needs no locking.
         */
        private static final TrustedSslClient instance = new TrustedSslClient();

        /**
         * One base client, so every builder derived from it reuses its pool instead of opening a
         * new one.
         */
        private final OkHttpClient client = new OkHttpClient();

        public static TrustedSslClient getInstance() {
            return instance;
        }

        /** A builder that shares the base client's connection pool and dispatcher. */
        public OkHttpClient.Builder createClientBuilder() {
            return client.newBuilder();
        }

        /**
         * A plain URLConnection; it does not go through the OkHttp client or its settings.
         */
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }
}
