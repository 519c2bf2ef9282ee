/*
 * Contract for a HID integration: it is configured once, then started, stopped and bound to views.
 */
package com.fenvaza.mallcomm.integrations.hid;

import android.content.Context;
import android.view.View;

public interface HidIntegration {
    HidIntegration configure(Context context, HidSettings settings);
    void start(Context context);
    void stop();
    void bindView(Context context, View view);
}
