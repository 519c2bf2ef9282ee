/*
 * Supplies the settings that initialise passes to each integration's configure method.
 */
package com.fenvaza.mallcomm.integrations;

import com.fenvaza.mallcomm.integrations.hid.HidSettings;
import com.fenvaza.mallcomm.integrations.payments.PaymentsSettings;

public interface IntegrationSources {
    HidSettings getHidSettings();

    PaymentsSettings getPaymentsSettings();
}
