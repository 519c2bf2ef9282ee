package com.fenvaza.mallcomm.ui.contacts;

import android.content.Context;

import java.util.ArrayList;

/**
 * A screen that invites people from the device's contacts: ContactsLoadTask fills its phone and
 * email lists, then calls onContactsLoaded on the main thread.
 */
public abstract class ContactsHost {
    public enum ContactType {
        NUMBER,
        EMAIL
    }

    /**
     * ContactsLoadTask fills both lists before onContactsLoaded runs; nothing here clears them
     * between loads.
     */
    public ArrayList<ContactEntry> phoneContacts = new ArrayList<>();
    public ArrayList<ContactEntry> emailContacts = new ArrayList<>();

    /** The context whose content resolver reads the contacts, or null when the screen is gone. */
    public abstract Context getHostContext();

    /**
     * Runs on the main thread once both lists are filled.
     */
    public abstract void onContactsLoaded();
}
