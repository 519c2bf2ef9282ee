package com.fenvaza.mallcomm;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Configuration;

import com.fenvaza.mallcomm.Helpers.AppFlavors;
import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;
import com.fenvaza.mallcomm.integrations.IntegrationManager;
import com.fenvaza.mallcomm.integrations.IntegrationType;
import com.fenvaza.mallcomm.integrations.hid.HidStandIn;
import com.fenvaza.mallcomm.integrations.payments.PaymentsStandIn;

/**
 * The application object: gives the rest of the app its context, its resources and one place to
 * report errors.
 */
public class MallcommApplication extends Application implements Configuration.Provider {
    private static final String TAG = "Mallcomm";
    private static MallcommApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the setup below and every static getter can reach the context.
        instance = this;
        PicassoImageLoader.init(this);
        // Both integrations are registered before initialise runs.
        IntegrationManager.getInstance().register(IntegrationType.HID, HidStandIn.class);
        IntegrationManager.getInstance().register(IntegrationType.PAYMENTS, PaymentsStandIn.class);
        // Errors raised by the integrations go to logException.
        IntegrationManager.getInstance().initialise(this, MallcommApplication::logException, AppFlavors.createProvider());
    }

    /** WorkManager (the daily notifications refresh) starts on first use with its defaults. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance;
    }

    /** True once the application object has been created, so its resources can be read. */
    public static boolean isReady() {
        return instance != null;
    }

    public static String getStringResource(int id) {
        // Like the getters below, it reads through instance, so isReady() must be true first.
        return instance.getString(id);
    }

    public static int getColourResource(int id) {
        return ContextCompat.getColor(instance, id);
    }

    public static boolean getBooleanResource(int id) {
        return instance.getResources().getBoolean(id);
    }

    public static int getResInteger(int id) {
        return instance.getResources().getInteger(id);
    }

    public static Drawable getDrawableResource(int id) {
        return ContextCompat.getDrawable(instance, id);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Throwable error) {
        // valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    /** An error that has no exception: where it happened and what went wrong. */
    public static void logException(String tag, String message) {
        // Everything logs under the app's one tag, with the caller's tag inside the message: tag
        // "Feed" with "timeout" gives "Feed: timeout".
        Log.e(TAG, tag + ": " + message);
    }
}
