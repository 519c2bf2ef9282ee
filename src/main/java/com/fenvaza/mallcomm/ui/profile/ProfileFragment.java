/*
 * Builds one row per Field. The four fixed fields are seeded from AppState's UserProfile, then the
 * account's extra profile fields are appended. Each row is inflated from the password field
 * layout, or the phone layout for phone fields, with its visibility toggle hidden. The fields map
 * keeps each field's text at build time, in display order. save compares against it to find
 * changes, sends them through ProfileUpdateTask.updateProfile, and on success moves the baseline
 * to the current texts. The avatar tap goes through MainActivity's image chooser to SetAvatarTask.
 */
package com.fenvaza.mallcomm.ui.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.CameraImagePicker;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.avatar.AvatarLoadTask;
import com.fenvaza.mallcomm.avatar.SetAvatarTask;
import com.fenvaza.mallcomm.binding.PreloginFieldPasswordBinding;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.prelogin.fields.Field;
import com.fenvaza.mallcomm.prelogin.fields.FieldType;
import com.fenvaza.mallcomm.prelogin.fields.RegistrationFields;
import com.fenvaza.mallcomm.profile.ProfileUpdateTask;
import com.fenvaza.mallcomm.profile.ProfileUpdateTask.ProfileField;
import com.fenvaza.mallcomm.ui.account.FragmentChangePassword;
import com.fenvaza.mallcomm.views.AvatarView;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My profile: the avatar, whose tap picks a new picture to upload, the name, email and phone and
 * the build's own profile fields, filled from the session; the changed ones go to the server
 * (ProfileUpdateTask) and stay in the session.
 */
public class ProfileFragment extends MallcommFragment {
    private final Map<Field, String> fields = new LinkedHashMap<>();
    private AvatarView avatar;

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_my_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        LinearLayout rows = root.findViewById(R.id.profile_fields);
        UserProfile profile = AppState.getInstance().profile;
        // These values line up by index with the first four fields in list (first name, last name,
        // email, phone). The loop below relies on that order.
        String[] values = {profile.firstName, profile.lastName, profile.email, profile.phone};
        List<Field> list = new ArrayList<>(Arrays.asList(RegistrationFields.getFirstNameField(), RegistrationFields.getLastNameField(),
                RegistrationFields.getEmailField(), RegistrationFields.getPhoneField()));
        for (int i = 0; i < values.length; i++) {
            // A null profile value is shown as an empty string, so the row and its baseline hold
            // "" rather than null.
            list.get(i).getLiveValue().setValue(values[i] == null ? "" : values[i]);
        }
        // The extra fields are appended after the seeding loop, so they keep whatever value
        // RegistrationFields gave them.
        list.addAll(RegistrationFields.getProfileFields(AppState.getInstance().account.profile));
        // Cleared because onCreateView runs again whenever the view is recreated. Otherwise Field
        // objects from the old view would stay in the map and be checked and saved too.
        fields.clear();
        for (Field field : list) {
            PreloginFieldPasswordBinding binding = DataBindingUtil.inflate(inflater, field.getType() == FieldType.Phone
                    ? R.layout.prelogin_field_phone : R.layout.prelogin_field_password, rows, false);
            // The password layout's show/hide control is not wanted here. A layout without that
            // view returns null and is left as is.
            View visibility = binding.getRoot().findViewById(R.id.password_visibility);
            if (visibility != null) visibility.setVisibility(View.GONE);
            binding.setViewModel(field);
            binding.setLifecycleOwner(getViewLifecycleOwner());
            rows.addView(binding.getRoot());
            // Stores the text after seeding as the baseline, so a field the user leaves untouched
            // compares equal in save.
            fields.put(field, field.getText());
        }
        root.findViewById(R.id.profile_save).setOnClickListener(v -> save());
        root.findViewById(R.id.profile_change_password).setOnClickListener(v -> FragmentChangePassword.show(requireActivity()));
        avatar = root.findViewById(R.id.profile_avatar);
        // Asks the chooser for a PNG. The encoded result is uploaded by SetAvatarTask, and errors
        // are only logged.
        avatar.setOnClickListener(v -> ((MainActivity) requireActivity()).openChooser(Bitmap.CompressFormat.PNG, 100, 512,
                new CameraImagePicker.ImageCallback() {
                    public void onSuccess(String encodedImage) { SetAvatarTask.uploadAvatar(v.getContext(), encodedImage); }
                    public void onError(Exception error) { MallcommApplication.logException(error); }
                    public void onStart() { }
                }));
        // Loads the avatar straight away; avatar has been assigned just above, which fetchInto
        // needs.
        onLongRefresh();
        return root;
    }

    /** The avatar is loaded again, as after an upload (MainActivity.refreshAvatar). */
    @Override
    public void onLongRefresh() {
        // Also called by the refresh cycle; before onCreateView has run, avatar is still null.
        AvatarLoadTask.fetchInto(avatar);
    }

    /** The changed fields, each by its profile field's name; a field whose rule fails stops the save. */
    private void save() {
        // Changes are collected in the map's insertion order, which is the display order.
        ArrayList<ProfileChange> changes = new ArrayList<>();
        for (Map.Entry<Field, String> entry : fields.entrySet()) {
            Field field = entry.getKey();
            // Every field is validated, changed or not. The first invalid one aborts the whole
            // save with its label in a toast, so nothing is sent.
            if (!field.isValid()) {
                Toast.makeText(requireContext(), getString(R.string.profile_invalid, field.getLabel()), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!field.getText().equals(entry.getValue())) {
                // The field's name, upper-cased, must be a ProfileField constant. For example, a
                // field named email would need EMAIL, and valueOf throws IllegalArgumentException
                // for a name without one.
                ProfileField kind = ProfileField.valueOf(field.getName().toUpperCase());
                changes.add(new ProfileChange(entry.getValue(), field.getText(), kind));
            }
        }
        // No request is made when nothing differs from the baseline.
        if (changes.isEmpty()) return;
        ProfileUpdateTask.updateProfile(requireActivity(), changes, result -> {
            if (result != null && result.isSuccess()) {
                // On success the saved texts become the new originals, so the next save sends only
                // later edits. On failure the baseline is kept and the edits still count as
                // changes.
                for (Field field : fields.keySet()) fields.put(field, field.getText());
                Toast.makeText(getContext(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
            } else if (result != null && getActivity() != null) {
                result.showError(getActivity());
            }
        });
    }
}
