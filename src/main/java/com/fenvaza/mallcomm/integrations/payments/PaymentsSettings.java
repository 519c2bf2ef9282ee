/*
 * Base type for payments configuration; it carries no fields of its own.
 */
package com.fenvaza.mallcomm.integrations.payments;

public abstract class PaymentsSettings {
    public PaymentsSettings() {
    }
}
