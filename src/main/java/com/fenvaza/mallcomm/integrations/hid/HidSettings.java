/*
 * Base type for HID configuration; it carries no fields of its own.
 */
package com.fenvaza.mallcomm.integrations.hid;

public abstract class HidSettings {
    public HidSettings() {
    }
}
