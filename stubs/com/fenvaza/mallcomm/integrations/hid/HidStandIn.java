package com.fenvaza.mallcomm.integrations.hid;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for HID mobile access (the HID service and the door readers are a device that can't be
 * had here), registered as the HID integration. It opens no door: it only keeps whether the app
 * has started or stopped it, and says so on the view it is bound to.
 */
public class HidStandIn implements HidIntegration {
    private boolean started;
    private View view;

    @Override
    public HidIntegration configure(Context context, HidSettings settings) {
        return this;
    }

    @Override
    public void start(Context context) {
        started = true;
        describe();
    }

    @Override
    public void stop() {
        started = false;
        describe();
    }

    @Override
    public void bindView(Context context, View view) {
        this.view = view;
        describe();
    }

    public boolean isStarted() {
        return started;
    }

    private void describe() {
        if (view != null) {
            view.setContentDescription(started ? "Mobile access on" : "Mobile access off");
        }
    }
}
