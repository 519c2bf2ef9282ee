/*
 * Marker type passed to createFlow; it declares no methods.
 */
package com.fenvaza.mallcomm.integrations.payments;

public interface PaymentsHost {
}
