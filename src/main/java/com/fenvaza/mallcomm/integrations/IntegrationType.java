/*
 * Keys under which integration implementation classes are registered with the manager.
 */
package com.fenvaza.mallcomm.integrations;

public enum IntegrationType {
    HID,
    PAYMENTS
}
