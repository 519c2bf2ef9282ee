/*
 * Runs ContactsLoadTask.load against a fake contacts provider and checks what the host ends up
 * holding. The fake is registered under the ContactsContract authority. It answers three kinds of
 * query by URI path: the contact list, one contact's phone rows and one contact's email rows,
 * keyed by the first selection argument. The test pumps the main looper until the host's
 * onContactsLoaded callback counts the latch down. It then inspects the host's phoneContacts and
 * emailContacts lists.
 */
package com.fenvaza.mallcomm.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fenvaza.mallcomm.ui.contacts.ContactEntry;
import com.fenvaza.mallcomm.ui.contacts.ContactsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsLoadTaskTest {

    /** The device's contacts: Ann has one number stored twice and an email, Bob only an email. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * The contact and phone cursors use the caller's projection, so row values fit only the
         * column order the loader asks for. The third contact value is 1 for the first contact,
         * who has phone rows, and 0 for the second, who has none.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(projection);
                contacts.addRow(new Object[] {"1", "Ann Lee", 1});
                contacts.addRow(new Object[] {"2", "Bob Hart", 0});
                return contacts;
            }
            if (path.equals("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(projection);
                // Only contact id "1" has phone rows. They hold the same number in two spellings
                // that share one normalised value, which the test expects to collapse into one
                // entry.
                if (args[0].equals("1")) {
                    phones.addRow(new Object[] {"07700 900123", "+447700900123"});
                    phones.addRow(new Object[] {"+44 7700 900123", "+447700900123"});
                }
                return phones;
            }
            // Any other path is treated as the email query. It ignores the projection and returns
            // a single DATA1 column with one address for the given contact id.
            MatrixCursor emails = new MatrixCursor(new String[] {Email.DATA1});
            emails.addRow(new Object[] {args[0].equals("1") ? "ann@example.com" : "bob@example.com"});
            return emails;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void loadsEachPhoneOnceAndEveryEmail() throws Exception {
        // Registering under ContactsContract.AUTHORITY makes the task's contacts queries reach
        // this fake.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        CountDownLatch loaded = new CountDownLatch(1);
        ContactsHost host = new ContactsHost() {
            @Override public Context getHostContext() { return RuntimeEnvironment.getApplication(); }
            @Override public void onContactsLoaded() { loaded.countDown(); }
        };

        ContactsLoadTask.load(host);
        // Each round advances the paused main looper by 50 ms and also sleeps 20 ms of real time,
        // so a result posted from another thread can arrive. After at most 100 rounds, about 2 s
        // of sleep, the latch assertion decides.
        for (int i = 0; i < 100 && loaded.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(0, loaded.getCount());
        // Only one phone entry is expected: the first contact's two rows collapse into one, kept
        // in normalised form, and the second contact adds none.
        assertEquals(1, host.phoneContacts.size());
        ContactEntry ann = host.phoneContacts.get(0);
        assertEquals("Ann Lee", ann.name);
        assertEquals("+447700900123", ann.value);
        assertEquals(ContactsHost.ContactType.NUMBER, ann.type);
        // Both contacts contribute an email, in the provider's row order, so the second contact's
        // address sits at index 1.
        assertEquals(2, host.emailContacts.size());
        assertEquals("bob@example.com", host.emailContacts.get(1).value);
        assertTrue(host.emailContacts.get(1).type == ContactsHost.ContactType.EMAIL);
    }
}
