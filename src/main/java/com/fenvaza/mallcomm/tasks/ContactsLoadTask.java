/*
 * Reads the device address book in the background and hands phone and email entries to a
 * ContactsHost. load is the only way to create and start the task. doInBackground walks every
 * contact, queries its phone numbers when the contact is flagged as having any, and queries its
 * email addresses in every case, filling two lists. onPostExecute assigns both lists to the host
 * and then calls onContactsLoaded.
 */
package com.fenvaza.mallcomm.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Pair;

import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.ui.contacts.ContactEntry;
import com.fenvaza.mallcomm.ui.contacts.ContactsHost;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactsLoadTask extends AsyncTask<String, Integer, Boolean> {
    private ContactsHost host;
    /**
     * Filled only on the background thread and read only in onPostExecute after it finishes;
     * contacts holds NUMBER entries and emails holds EMAIL entries.
     */
    private ArrayList<ContactEntry> contacts = new ArrayList<>();
    private ArrayList<ContactEntry> emails   = new ArrayList<>();

    private ContactsLoadTask(ContactsHost host) {
        this.host = host;
    }

    public static void load(ContactsHost host) {
        new ContactsLoadTask(host).execute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A host with no context leaves both resolver and cursor null, so no query runs and the
        // host still receives two empty lists.
        ContentResolver resolver = host.getHostContext() != null ? host.getHostContext().getContentResolver() : null;

        Cursor cursor = null;
        if (resolver != null) {
            String[] columns = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};

            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, columns, null, null, null);
        }

        if (cursor != null && cursor.getCount() > 0) {
            Logger.debug("CONTACT", "curCount: " + cursor.getCount());

            // One set spans all contacts and matches on both name and number. For example, two
            // contacts named Ann with the same number give one entry, while the same number under
            // two different names gives two entries.
            HashSet<Pair<String, String>> phones = new HashSet<>();

            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String contactId = cursor.getString(idx);

                int nIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                String name = cursor.getString(nIdx);

                int phoneIdx = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int hasPhone = cursor.getInt(phoneIdx);

                // A phone query is issued only for contacts whose HAS_PHONE_NUMBER flag is
                // positive, which saves one query per contact without numbers.
                if (hasPhone > 0) {
                    // NORMALIZED_NUMBER is only requested from Jelly Bean on; older devices get
                    // only the number as entered.
                    String[] phoneCols = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[] {ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER} : new String[] {ContactsContract.CommonDataKinds.Phone.DATA1};
                    Cursor phoneCur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneCols, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
                    while (phoneCur != null && phoneCur.moveToNext()) {
                        String normalizedPhone = null;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            int npIdx = phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
                            normalizedPhone = phoneCur.getString(npIdx);
                        }

                        // Fall back to the number as entered
                        if (normalizedPhone == null) {
                            int pIdx = phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                            normalizedPhone = phoneCur.getString(pIdx);
                        }

                        // A null name or null number still forms a pair, so such an entry is added
                        // once like any other.
                        Pair<String, String> namePhone = new Pair<>(name, normalizedPhone);
                        if (!phones.contains(namePhone)) {
                            phones.add(namePhone);
                            contacts.add(new ContactEntry(name, normalizedPhone, ContactsHost.ContactType.NUMBER));
                        }
                    }

                    if (phoneCur != null) phoneCur.close();
                }

                // Runs for every contact and requests all columns. Email entries are not
                // deduplicated, so an address stored twice appears twice.
                Cursor emailCur = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
                while (emailCur != null && emailCur.moveToNext()) {
                    int eIdx = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                    String email = emailCur.getString(eIdx);

                    emails.add(new ContactEntry(name, email, ContactsHost.ContactType.EMAIL));
                }
                if (emailCur != null) emailCur.close();
            }
        }
        // An empty cursor is closed as well.
        if (cursor != null) {
            cursor.close();
        }

        // Always true, so onPostExecute always publishes the lists, even when they are empty.
        return true;
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (success) {
                // Both lists are assigned before onContactsLoaded, so the callback can read them.
                host.phoneContacts = contacts;
                host.emailContacts = emails;

                host.onContactsLoaded();
        }
    }
}
