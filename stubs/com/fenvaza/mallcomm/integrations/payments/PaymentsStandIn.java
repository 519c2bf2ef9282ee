package com.fenvaza.mallcomm.integrations.payments;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the payments service (a billing SDK that no registry here serves). It takes no
 * payment: every flow answers unpaid, so no payment method can be chosen and nothing is charged.
 * Only a test's own call to {@link #setPaid} makes its flows answer otherwise.
 */
public class PaymentsStandIn implements PaymentsIntegration {
    private static boolean paid;

    /** For tests only: whether the flows report a payment method as usable. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public PaymentsIntegration configure(Application application, PaymentsSettings config) {
        return this;
    }

    @Override
    public void logout() {
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public PaymentsFlow createFlow(Fragment parentElement, PaymentsHost host, Address prePayShippingAddress) {
        return new PaymentsFlow() {
            @Override
            public boolean canPay() {
                return paid;
            }

            @Override
            public void startPayment(Fragment fragment, String publishableKey, String clientSecret, String paymentMethod) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void close() {
            }
        };
    }
}
