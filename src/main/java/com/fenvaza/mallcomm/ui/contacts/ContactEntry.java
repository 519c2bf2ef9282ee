package com.fenvaza.mallcomm.ui.contacts;

/**
 * One way to reach a contact: their name with a phone number or an email address.
 */
public class ContactEntry {
    public final String name;
    public final String value;
    public final ContactsHost.ContactType type;

    /**
     * value holds the phone number or the email address, as type tells.
     */
    public ContactEntry(String name, String value, ContactsHost.ContactType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
