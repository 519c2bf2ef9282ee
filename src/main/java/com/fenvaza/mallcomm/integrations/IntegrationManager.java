/*
 * Keeps one process-wide registry that maps each integration type to an implementation class, then
 * builds and configures those implementations once. Callers register classes first and then call
 * initialise with the application, an error listener and the settings. After that they reach the
 * configured HID and payments objects through the getters or through pause, resume and attachView.
 * Each of these lifecycle methods does nothing for an integration that was not created.
 */
package com.fenvaza.mallcomm.integrations;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.fenvaza.mallcomm.integrations.hid.HidIntegration;
import com.fenvaza.mallcomm.integrations.payments.PaymentsIntegration;

import java.util.HashMap;

public class IntegrationManager {
    /**
     * Raw class for each type; createIntegration instantiates it by reflection, so each registered
     * class needs an accessible no-argument constructor.
     */
    private final HashMap<IntegrationType, Class> integrationClasses = new HashMap<>();
    /**
     * Set only by initialise; isInitialised treats a non-null value as the initialised flag.
     */
    private Application application;
    private HidIntegration hidIntegration;
    private PaymentsIntegration paymentsIntegration;
    private IntegrationErrorListener errorListener;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final IntegrationManager INSTANCE = new IntegrationManager();
    }

    /**
     * Returns null when the type is unregistered, when construction throws, or when the object
     * does not implement clazz. Failures here are only printed and never reach the error listener.
     */
    private <T> T createIntegration(IntegrationType type, Class<T> clazz) {
        Class itemClass = integrationClasses.get(type);
        if (itemClass != null) {
            Log.i("Integrations", "create integration class: " + type.toString());
            try {
                Object obj = itemClass.newInstance();
                if (clazz.isInstance(obj)) {
                    return clazz.cast(obj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /** Names the class that provides an integration; initialise creates it. */
    public void register(IntegrationType type, Class clazz) {
        integrationClasses.put(type, clazz);
    }

    public static IntegrationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public HidIntegration getHidIntegration() {
        return hidIntegration;
    }

    public PaymentsIntegration getPaymentsIntegration() {
        return paymentsIntegration;
    }

    /**
     * Runs its body only while application is null. Once it has run with a non-null application,
     * later calls ignore their arguments.
     */
    public void initialise(Application application, IntegrationErrorListener errorListener, IntegrationSources settings) {
        Log.i("Integrations", "initialise");
        if (!isInitialised()) {
            this.application = application;
            this.errorListener = errorListener;
            hidIntegration = createIntegration(IntegrationType.HID, HidIntegration.class);
            if (hidIntegration != null) {
                try {
                    // configure returns the instance to keep, which may be a different object from
                    // the one just created.
                    hidIntegration = hidIntegration.configure(application, settings.getHidSettings());
                } catch (Exception e) {
                    reportError(e);
                }
            }
            paymentsIntegration = createIntegration(IntegrationType.PAYMENTS, PaymentsIntegration.class);
            if (paymentsIntegration != null) {
                try {
                    paymentsIntegration = paymentsIntegration.configure(application, settings.getPaymentsSettings());
                } catch (Exception e) {
                    reportError(e);
                }
            }
        }
    }

    public boolean isInitialised() {
        return application != null;
    }

    public void warmUp() {
    }

    /**
     * Only HID is stopped here; payments stay as they are.
     */
    public void pause() {
        if (hidIntegration != null) {
            hidIntegration.stop();
        }
    }

    public void attachView(Context context, View view) {
        if (hidIntegration != null) {
            hidIntegration.bindView(context, view);
        }
    }

    /**
     * Only the payments user is logged out; HID is not started again by this method.
     */
    public void resume() {
        if (paymentsIntegration != null) {
            paymentsIntegration.logout();
        }
    }

    /**
     * Forwards to the listener given to initialise, so call this only after initialise has set it.
     */
    public void reportError(Exception exception) {
        errorListener.onError(exception);
    }
}
