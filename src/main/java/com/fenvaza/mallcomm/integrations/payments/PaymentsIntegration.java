/*
 * Contract for a payments provider: configured once, holds the user id, and creates a payment flow
 * for each payment.
 */
package com.fenvaza.mallcomm.integrations.payments;

import android.app.Application;

import androidx.fragment.app.Fragment;

public interface PaymentsIntegration {
    PaymentsIntegration configure(Application application, PaymentsSettings config);
    void logout();
    void setUserId(String userId);
    PaymentsFlow createFlow(Fragment parentElement, PaymentsHost host, Address prePayShippingAddress);
}
