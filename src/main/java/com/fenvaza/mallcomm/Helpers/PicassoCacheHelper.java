package com.fenvaza.mallcomm.Helpers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps fetched images in the loader's disk cache: a successful response that names no caching
 * rule of its own is marked cacheable, so a request limited to the cache (the offline policy) can
 * still show it later.
 */
public class PicassoCacheHelper {
    /** How long an image without its own caching rule stays fresh: one week. */
    static final int MAX_AGE_SECONDS = 7 * 24 * 60 * 60;

    public static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            // Failed responses and those with their own Cache-Control pass through unchanged, so
            // the server's rule wins.
            if (!response.isSuccessful() || response.header("Cache-Control") != null)
                return response;
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + MAX_AGE_SECONDS)
                    .build();
        }
    }
}
