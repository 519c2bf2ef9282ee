/*
 * Shows a plain ListView whose rows mirror the entries list, index for index. The host's
 * onContactsLoaded rebuilds entries (phone contacts first, then emails) and the adapter's two-line
 * labels together, so a tapped position maps back to its ContactEntry. Contacts load at once when
 * READ_CONTACTS is already granted, otherwise after the permission request returns granted; a
 * refusal leaves the list empty. A tap sends the invitation through an ACTION_SENDTO chooser: by
 * SMS for numbers, by email otherwise.
 */
package com.fenvaza.mallcomm.ui.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.tasks.ContactsLoadTask;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite by contacts: the device's contacts with a phone number or an email (ContactsLoadTask);
 * a tap writes them a text or an email with the invitation and the app's link.
 */
public class InviteByContactsFragment extends MallcommFragment {
    private final List<ContactEntry> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * getHostContext returns the fragment's context, which is null once the fragment is detached.
     */
    private final ContactsHost host = new ContactsHost() {
        @Override
        public Context getHostContext() {
            return getContext();
        }

        @Override
        public void onContactsLoaded() {
            // entries and the adapter are refilled together, in the same order, because the click
            // listener looks up entries by adapter position.
            entries.clear();
            entries.addAll(phoneContacts);
            entries.addAll(emailContacts);
            adapter.clear();
            for (ContactEntry entry : entries) adapter.add(entry.name + "\n" + entry.value);
        }
    };
    /**
     * registerForActivityResult has to be called before the fragment is created, hence the field
     * initializer. A denied permission does nothing.
     */
    private final ActivityResultLauncher<String> permission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> { if (granted) ContactsLoadTask.load(host); });

    @Override
    public String getTitle() {
        return getString(R.string.invite_by_contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> invite(entries.get(position)));
        if (ContextCompat.checkSelfPermission(inflater.getContext(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            ContactsLoadTask.load(host);
        } else {
            permission.launch(Manifest.permission.READ_CONTACTS);
        }
        return list;
    }

    /** The invitation with the link to the app in the store. */
    public static String getInviteText(Context context) {
        // invite_text is formatted with two arguments: the app's name first, then the package
        // name.
        return context.getString(R.string.invite_text, context.getString(R.string.app_name), context.getPackageName());
    }

    private void invite(ContactEntry entry) {
        boolean phone = entry.type == ContactsHost.ContactType.NUMBER;
        String text = getInviteText(requireContext());
        // Uri.encode escapes the number or address, so characters such as "+" or spaces survive
        // inside the smsto: or mailto: URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse((phone ? "smsto:" : "mailto:") + Uri.encode(entry.value)));
        // SMS apps read the message from the sms_body extra, and email apps read it from
        // EXTRA_TEXT.
        intent.putExtra(phone ? "sms_body" : Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.invite_by_contacts)));
    }
}
