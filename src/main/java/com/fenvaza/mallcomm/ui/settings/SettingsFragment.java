/*
 * Binds the settings layout by hand through SettingsBindingImpl and wires each switch straight to
 * the value it controls. The image switches write PicassoImageLoader's live values; the badge
 * switch writes BadgeSettings and redraws MainActivity's badges. Clearing removes the ticked
 * caches, then onLongRefresh measures storage again; it also runs once when the view is built.
 * Taps on the version line are counted by DeveloperMode until it reports enabled, after which each
 * tap opens a menu of logs, server addresses and switching the mode off.
 */
package com.fenvaza.mallcomm.ui.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fenvaza.mallcomm.Badging.BadgeSettings;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.CacheUtils;
import com.fenvaza.mallcomm.Helpers.DeveloperMode;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;
import com.fenvaza.mallcomm.Helpers.SessionResetter;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.binding.SettingsBinding;
import com.fenvaza.mallcomm.binding.SettingsBindingImpl;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.storage.management.StorageManagement;
import com.mallcommapp.savills.R;

/**
 * Settings: loading images over Wi-Fi and over mobile data, the badges switch (where the build
 * offers it), and what the app keeps on the device, of which the ticked caches are cleared; the
 * app's version, whose taps open developer mode.
 */
public class SettingsFragment extends MallcommFragment {
    private SettingsBinding binding;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new SettingsBindingImpl(null, inflater.inflate(R.layout.settings, container, false));
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // Boolean.TRUE.equals treats an unset (null) value as off.
        binding.toggleFirst.setChecked(Boolean.TRUE.equals(PicassoImageLoader.wifiSwitch.getValue()));
        // Each listener is attached after setChecked, so showing the stored state does not write
        // it back.
        binding.toggleFirst.setOnCheckedChangeListener((v, on) -> PicassoImageLoader.wifiSwitch.setValue(on));
        binding.toggleSecond.setChecked(Boolean.TRUE.equals(PicassoImageLoader.mobileDataSwitch.getValue()));
        binding.toggleSecond.setOnCheckedChangeListener((v, on) -> PicassoImageLoader.mobileDataSwitch.setValue(on));
        // The badge switch is hidden unless BadgeSettings.isSwitchOn, but its checked state is set
        // either way.
        binding.optionFour.setVisibility(BadgeSettings.isSwitchOn() ? View.VISIBLE : View.GONE);
        binding.optionFour.setChecked(BadgeSettings.isEnabled());
        binding.optionFour.setOnCheckedChangeListener((v, on) -> {
            BadgeSettings.setEnabled(on);
            // MainActivity.getInstance can be null; badges are redrawn only when a main screen
            // exists.
            if (MainActivity.getInstance() != null) MainActivity.getInstance().updateBadges();
        });
        binding.getRoot().findViewById(R.id.settings_clear).setOnClickListener(v -> clear());
        TextView version = binding.getRoot().findViewById(R.id.settings_version);
        try {
            // Fills the version line with the installed package's versionName.
            version.setText(getString(R.string.settings_version, requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version line keeps the layout's text and the taps still
            // work.
            e.printStackTrace();
        }
        // Ten taps switch developer mode on; while it is on, a tap opens its entries.
        version.setOnClickListener(v -> {
            // registerTap runs only while the mode is off. The tap that turns it on also opens the
            // menu, because the second check comes after it.
            if (!DeveloperMode.getInstance().isEnabled()) DeveloperMode.getInstance().registerTap();
            if (DeveloperMode.getInstance().isEnabled()) showDeveloperMenu((BaseActivity) requireActivity());
        });
        onLongRefresh();
        return binding.getRoot();
    }

    @Override
    public void onLongRefresh() {
        // Measures what the app stores on the device and hands the level to the binding; clear
        // calls this again afterwards.
        binding.setStorageLevel(StorageManagement.measure(requireContext()));
    }

    /** Developer mode's entries: the three logs, the server addresses, and switching the mode off. */
    private void showDeveloperMenu(BaseActivity activity) {
        DeveloperMode developer = DeveloperMode.getInstance();
        // which is the position in dev_mode_entries, so that array's order must match: 0 API log,
        // 1 push log, 2 notification log, 3 servers. Any other position switches developer mode
        // off.
        new AlertDialog.Builder(activity).setTitle(R.string.dev_mode_title).setItems(R.array.dev_mode_entries, (dialog, which) -> {
            if (which == 0) developer.showApiLog(activity);
            else if (which == 1) developer.showPushLog(activity);
            else if (which == 2) developer.showNotificationLog(activity);
            else if (which == 3) showServers(activity);
            else developer.disableDeveloperMode();
        }).show();
    }

    /** The four server addresses; valid ones are set and the session starts again against them. */
    private static void showServers(BaseActivity activity) {
        DeveloperMode developer = DeveloperMode.getInstance();
        // This order (API, plugins, payments, food ordering) must match dev_mode_server_names and
        // setUrls's arguments. names needs at least four entries, or names[i] throws.
        String[] urls = {developer.getApiUrl(), developer.getPluginsUrl(), developer.getPaymentsUrl(), developer.getFoodOrderingUrl()};
        String[] names = activity.getResources().getStringArray(R.array.dev_mode_server_names);
        EditText[] fields = new EditText[urls.length];
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so this padding does not scale with screen density.
        form.setPadding(48, 16, 48, 0);
        for (int i = 0; i < urls.length; i++) {
            TextView label = new TextView(activity);
            label.setText(names[i]);
            form.addView(label);
            fields[i] = new EditText(activity);
            fields[i].setText(urls[i]);
            form.addView(fields[i]);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.dev_mode_servers).setView(form).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (int i = 0; i < urls.length; i++) {
                        // Fields are trimmed and checked in order, and the first invalid address
                        // shows a toast and returns. No address is saved then, though the standard
                        // OK button still closes the dialog.
                        urls[i] = fields[i].getText().toString().trim();
                        if (!DeveloperMode.isValidUrl(urls[i])) {
                            Toast.makeText(activity, activity.getString(R.string.dev_mode_invalid_url, urls[i]), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    developer.setUrls(urls[0], urls[1], urls[2], urls[3]);
                    // The session restarts only after all four addresses are stored.
                    SessionResetter.reset();
                }).show();
    }

    private void clear() {
        Context context = requireContext();
        // Only the ticked options run. The third clears both the documents and the JSON file
        // cache.
        if (binding.optionOne.isChecked()) CacheUtils.imageCleaner(context);
        if (binding.optionTwo.isChecked()) CacheUtils.iconsCleaner(context);
        if (binding.optionThree.isChecked()) {
            CacheUtils.documentsCleaner(context);
            JsonFileCache.clearCache();
        }
        // Measures storage again so the shown level reflects what was removed.
        onLongRefresh();
    }
}
