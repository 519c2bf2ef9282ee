/*
 * One payment attempt: checks availability, starts payment from a fragment, relays activity
 * results, closes.
 */
package com.fenvaza.mallcomm.integrations.payments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface PaymentsFlow {
    boolean canPay();

    void startPayment(Fragment fragment, String publishableKey, String clientSecret, String paymentMethod);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void close();
}
