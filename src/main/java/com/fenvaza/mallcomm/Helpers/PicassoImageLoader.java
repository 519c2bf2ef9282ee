/*
 * Loads images through Picasso with an OkHttp client that has a 50 MB disk cache and an extra
 * interceptor. Each request decides whether to force cache-only loading from the connection type
 * and the user's Wi-Fi and mobile-data switches. init must run first: it installs the Picasso
 * singleton, tracks network state, and mirrors and stores the two switches. The load methods
 * return an ImageRequestBuilder that picks its source and submits it, and a failed load on a
 * MallcommImageView can be retried from the network.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.fenvaza.mallcomm.Helpers.NetworkHolder.TrustedSslClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.views.MallcommImageView;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class PicassoImageLoader {
    /**
     * Other code can set these switches; the observers in init copy each value into the matching
     * static flag below and store it in SharedPreferences.
     */
    public static MutableLiveData<Boolean> wifiSwitch = new MutableLiveData<>();
    public static MutableLiveData<Boolean> mobileDataSwitch = new MutableLiveData<>();
    private static final PicassoImageLoader instance;
    /**
     * Written only by the network observer in init and read when a request chooses its policy.
     */
    private static boolean wifiConnected;
    private static boolean mobileDataConnected;
    static boolean isMobileDataConnected() {
        return mobileDataConnected;
    }

    public static PicassoImageLoader getInstance() {
        return instance;
    }

    static {
        instance = new PicassoImageLoader();
    }
    /**
     * Set once by init and added to the OkHttp client as an interceptor; nothing else reads it.
     */
    private static PicassoCacheHelper.CacheInterceptor picassoCache;
    /**
     * False until init registers its observers; observeForever then delivers the stored value
     * (default true) at once.
     */
    private static boolean mobileDataSwitchOn;
    private static boolean wifiSwitchOn;
    public static class ImageRequestBuilder {
        String path;
        int resourceId;
        Uri uri;
        File file;
        /**
         * Only resource requests start with the offline policy off.
         */
        boolean useOfflinePolicy = true;

        ImageRequestBuilder(String path) {
            this.path = path;
        }

        ImageRequestBuilder(Uri uri) {
            this.uri = uri;
        }

        ImageRequestBuilder(File file) {
            this.file = file;
        }

        ImageRequestBuilder(int resourceId) {
            this.useOfflinePolicy = false;
            this.resourceId = resourceId;
        }

        public ImageRequestBuilder placeholderResource(int placeholder) {
            return this;
        }
        public ImageRequestBuilder placeholder(Drawable placeholder) {
            return this;
        }

        /**
         * With no RequestCreator nothing is loaded and the callback is never called.
         */
        private void submit(final ImageView imageView, Callback callback, NetworkPolicy offline) {
            RequestCreator requestCreator = createRequestCreator();
            if(requestCreator != null) {
                if (offline != null)
                {
                    requestCreator.networkPolicy(offline);
                    requestCreator.into(imageView, callback);
                } else
                    requestCreator.into(imageView, callback);
            }
        }
        /**
         * Precedence is a non-empty path, then uri, then file, then a non-zero resource id. An
         * exception is logged and treated like no source, giving null.
         */
        RequestCreator createRequestCreator() {
            try{
                if(this.path != null && !this.path.isEmpty()) {
                    return Picasso.get().load(this.path);
                }
                if(this.uri != null) {
                    return Picasso.get().load(this.uri);
                }
                if(this.file != null) {
                    return Picasso.get().load(this.file);
                }
                if(this.resourceId != 0) {
                    return Picasso.get().load(this.resourceId);
                }
            } catch (Exception e) {
                MallcommApplication.logException(e);
            }
            return null;
        }

        /**
         * The default callback only acts for MallcommImageView and does nothing for other views.
         */
        public void into(ImageView imageView) {
            into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (imageView instanceof MallcommImageView) {
                        ((MallcommImageView)imageView).onLoadSuccess();
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (imageView instanceof MallcommImageView) {
                        MallcommImageView mallcommImageView = (MallcommImageView)imageView;
                        // A manual retry always loads from the network
                        mallcommImageView.onLoadFailed(v -> {
                            // The flag stays off on this builder, so any later into call on it
                            // also skips the cache-only policy.
                            useOfflinePolicy = false;
                            into(mallcommImageView);
                        });
                    }
                }
            });
        }
        /**
         * OFFLINE, which makes Picasso serve only cached images, is chosen only for a
         * MallcommImageView when the active connection's switch is off; mobile data is checked
         * first. Example: Wi-Fi connected with wifiSwitchOn false gives OFFLINE, while no
         * connection at all leaves the default policy.
         */
        public void into(ImageView imageView, Callback callback)
        {
            NetworkPolicy offlinePolicy = null;
            // Logs a Picasso stats snapshot on every request.
            Logger.debug("Picasso Stats", Picasso.get().getSnapshot().toString());
            if (useOfflinePolicy) {
                if (imageView instanceof MallcommImageView) {
                    if (PicassoImageLoader.isMobileDataConnected()) {
                        if (!PicassoImageLoader.mobileDataSwitchOn) {
                            offlinePolicy = NetworkPolicy.OFFLINE;
                        }
                    } else if (wifiConnected) {
                        if (!PicassoImageLoader.wifiSwitchOn) {
                            offlinePolicy = NetworkPolicy.OFFLINE;
                        }
                    }
                }
            }
            submit(imageView, callback, offlinePolicy);
        }

    }

    public static void init(Context context)
    {
        File picassoLocalCacheDirectory = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        picassoCache = new PicassoCacheHelper.CacheInterceptor();
        OkHttpClient.Builder builder = TrustedSslClient.getInstance().createClientBuilder();
        builder.addInterceptor(picassoCache);
        // 50 × 1024 × 1024 = 52,428,800 bytes of HTTP cache in the app's cache directory.
        builder.cache(new Cache(picassoLocalCacheDirectory, 50 * 1024 * 1024));
        OkHttpClient okHttp = builder.build();

        Picasso.Builder picassoBuilder = new Picasso.Builder(context);
        picassoBuilder.downloader(new OkHttp3Downloader(okHttp));

        Picasso picassoInstance = picassoBuilder.build();
        // Picasso throws IllegalStateException when a singleton already exists; the custom client
        // then goes unused and the existing instance keeps serving.
        try {
            Picasso.setSingletonInstance(picassoInstance);
        } catch(IllegalStateException ignore) {
            // instance already created
        }

        // Registered with observeForever and never removed, so it lasts as long as the process.
        new NetworkStateLiveData(MallcommApplication.getAppContext()).observeForever(networkState -> {
            if ((networkState != null) && networkState.isConnected()) {
                switch (networkState.connectionType) {
                    // A connected state sets its own flag and clears the other one, as the device
                    // may move between the two without a disconnect in between; both flags are
                    // cleared on disconnect or a null state.
                    case WIFI:
                        wifiConnected = true;
                        mobileDataConnected = false;
                        break;
                    case MobileData:
                        mobileDataConnected = true;
                        wifiConnected = false;
                        break;
                }
            } else {
                wifiConnected = false;
                mobileDataConnected = false;
            }
        });

        SharedPreferences mediaPreferences = MallcommApplication.getAppContext().getSharedPreferences("MediaPreferences", Context.MODE_PRIVATE);

        // Missing preferences default to true. LiveData.setValue must be called on the main
        // thread, so init must be too.
        mobileDataSwitch.setValue(mediaPreferences.getBoolean("MobileDataSwitchOn", true));
        wifiSwitch.setValue(mediaPreferences.getBoolean("WIFIDataSwitchOn", true));

        // A null value counts as off. Every delivery, including the first one on registration, is
        // written back to preferences.
        Observer mobileDataSwitchObserver = state -> {
            mobileDataSwitchOn = Boolean.TRUE.equals(state);
            mediaPreferences.edit().putBoolean("MobileDataSwitchOn", mobileDataSwitchOn).apply();
        };
        mobileDataSwitch.observeForever(mobileDataSwitchObserver);

        Observer wifiDataSwitchObserver = state -> {
            wifiSwitchOn = Boolean.TRUE.equals(state);
            mediaPreferences.edit().putBoolean("WIFIDataSwitchOn", wifiSwitchOn).apply();
        };
        wifiSwitch.observeForever(wifiDataSwitchObserver);
    }

    /**
     * Removes the URI's entry from Picasso's memory cache so the next load fetches it again.
     */
    public void invalidate(Uri uri) {
        Picasso.get().invalidate(uri);
    }
    public ImageRequestBuilder loadResource(int resourceId) {
        return new  ImageRequestBuilder(resourceId);
    }
    public ImageRequestBuilder loadUri(Uri uri) {
        return new  ImageRequestBuilder(uri);
    }
    public ImageRequestBuilder loadFile(File file) {
        return new  ImageRequestBuilder(file);
    }
    public ImageRequestBuilder loadPath(String path) {
        return new  ImageRequestBuilder(path);
    }
}
