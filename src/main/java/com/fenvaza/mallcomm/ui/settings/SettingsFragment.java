package com.fenvaza.mallcomm.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaza.mallcomm.Badging.BadgeSettings;
import com.fenvaza.mallcomm.Helpers.CacheUtils;
import com.fenvaza.mallcomm.Helpers.JsonFileCache;
import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.binding.SettingsBinding;
import com.fenvaza.mallcomm.binding.SettingsBindingImpl;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.storage.management.StorageManagement;
import com.mallcommapp.savills.R;

/**
 * Settings: loading images over Wi-Fi and over mobile data, the badges switch (where the build
 * offers it), and what the app keeps on the device, of which the ticked caches are cleared.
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
        binding.toggleFirst.setChecked(Boolean.TRUE.equals(PicassoImageLoader.wifiSwitch.getValue()));
        binding.toggleFirst.setOnCheckedChangeListener((v, on) -> PicassoImageLoader.wifiSwitch.setValue(on));
        binding.toggleSecond.setChecked(Boolean.TRUE.equals(PicassoImageLoader.mobileDataSwitch.getValue()));
        binding.toggleSecond.setOnCheckedChangeListener((v, on) -> PicassoImageLoader.mobileDataSwitch.setValue(on));
        binding.optionFour.setVisibility(BadgeSettings.isSwitchOn() ? View.VISIBLE : View.GONE);
        binding.optionFour.setChecked(BadgeSettings.isEnabled());
        binding.optionFour.setOnCheckedChangeListener((v, on) -> {
            BadgeSettings.setEnabled(on);
            if (MainActivity.getInstance() != null) MainActivity.getInstance().updateBadges();
        });
        binding.getRoot().findViewById(R.id.settings_clear).setOnClickListener(v -> clear());
        onLongRefresh();
        return binding.getRoot();
    }

    @Override
    public void onLongRefresh() {
        binding.setStorageLevel(StorageManagement.measure(requireContext()));
    }

    private void clear() {
        Context context = requireContext();
        if (binding.optionOne.isChecked()) CacheUtils.imageCleaner(context);
        if (binding.optionTwo.isChecked()) CacheUtils.iconsCleaner(context);
        if (binding.optionThree.isChecked()) {
            CacheUtils.documentsCleaner(context);
            JsonFileCache.clearCache();
        }
        onLongRefresh();
    }
}
