/*
 * Builds the registration form from a list of fields and checks each field's rule before creating
 * the account. The layout has its own views for the four names in FORM_FIELDS. Every other field
 * is inflated into a row of fieldsContainer, in list order. Observers on the password and
 * confirmation values drive their progress bars and the requirements hint. The continue button
 * calls register, which checks the fields in list order and stops at the first failure. Otherwise
 * it posts every field, with the password replaced by its hash, for the session's centre. It then
 * saves the login and opens the main screen.
 */
package com.fenvaza.mallcomm.prelogin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.PasswordUtils;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.binding.PreloginFieldPasswordBinding;
import com.fenvaza.mallcomm.binding.PreloginFormBinding;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.prelogin.fields.Field;
import com.fenvaza.mallcomm.prelogin.fields.FieldType;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;
import com.fenvaza.mallcomm.prelogin.fields.FieldsViewModel;
import com.fenvaza.mallcomm.prelogin.fields.RegistrationFields;
import com.fenvaza.mallcomm.session.Session;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registers the email that the email check did not know: the registration form (name, email,
 * phone, the build's own fields, password with its confirmation, marketing and the policies),
 * each field checked by its rule, then the account is created on the server and signed in.
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Field names the form layout has dedicated views for; these are skipped when rows are
     * inflated.
     */
    private static final List<String> FORM_FIELDS = Arrays.asList("password_new", "password_confirm", "marketing", "agree_to_policies");

    /**
     * Holds the field list; its map by name is read back below to find the password fields.
     */
    private final FieldsViewModel model = new FieldsViewModel();

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreloginFormBinding form = DataBindingUtil.inflate(getLayoutInflater(), R.layout.prelogin_form, null, false);
        setContentView(form.getRoot());
        List<Field> fields = new ArrayList<>(Arrays.asList(RegistrationFields.getFirstNameField(), RegistrationFields.getLastNameField(),
                RegistrationFields.getEmailField(), RegistrationFields.getPhoneField()));
        fields.addAll(RegistrationFields.getDefaultFields());
        fields.addAll(Arrays.asList(RegistrationFields.getNewPasswordField(), RegistrationFields.getPasswordConfirmField(),
                RegistrationFields.getMarketingField(), RegistrationFields.getPoliciesField()));
        // Index 2 is the email field only because of the construction order (first name, last
        // name, email), so this index must change with that order.
        fields.get(2).getLiveValue().setValue(Session.getInstance().getEmail());
        // The fields that the form has no place of its own for go in rows above the password.
        int row = 0;
        // Rows go in at indices 0, 1, 2 and so on, keeping list order above whatever the container
        // already holds; for example first name at 0, last name at 1, email at 2, phone at 3, then
        // the build's default fields.
        for (Field field : fields) {
            if (!FORM_FIELDS.contains(field.getName())) {
                boolean phone = field.getType() == FieldType.Phone;
                PreloginFieldPasswordBinding binding = DataBindingUtil.inflate(getLayoutInflater(),
                        phone ? R.layout.prelogin_field_phone : R.layout.prelogin_field_password, form.fieldsContainer, false);
                if (!phone) {
                    // The show-password toggle appears only on fields of type Password and is
                    // removed from the layout for all others.
                    binding.getRoot().findViewById(R.id.password_visibility).setVisibility(field.getType() == FieldType.Password ? View.VISIBLE : View.GONE);
                }
                binding.setViewModel(field);
                binding.setLifecycleOwner(this);
                form.fieldsContainer.addView(binding.getRoot(), row++);
            }
        }
        model.getFieldList().setValue(fields);
        form.setViewModel(model);
        form.setLifecycleOwner(this);
        // The map is read after the list has been set and is keyed by field name; both names below
        // are in FORM_FIELDS.
        HashMap<String, Field> byName = model.getFieldMap().getValue();
        Field password = byName.get("password_new");
        Field confirm = byName.get("password_confirm");
        password.getLiveValue().observe(this, text -> {
            PasswordUtils.PasswordStrength strength = new PasswordUtils.PasswordStrength();
            // A null value is analysed as an empty string.
            strength.analyze(text == null ? "" : text);
            boolean[] rules = {strength.hasValidLength(), strength.hasLower(), strength.hasUpper(), strength.hasDigit(), strength.hasSymbol()};
            int met = 0;
            for (boolean rule : rules) {
                met += rule ? 1 : 0;
            }
            // Each of the five rules is worth 20 of 100; for example, a valid length and a
            // lowercase letter give 2 × 20 = 40.
            form.progressBarPasswordNew.setProgress(met * 20);
            // The requirements hint shows only while some rule is unmet and something has been
            // typed.
            form.passwordRequirementsCloud.setVisibility(met < rules.length && text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        });
        confirm.getLiveValue().observe(this, text -> form.progressBarPasswordConfirm.setProgress(
                text != null && !text.isEmpty() && text.equals(password.getText()) ? 100 : 0));
        findViewById(R.id.prelogin_continue).setOnClickListener(v -> register(fields, password, confirm));
    }

    /** The first field whose rule fails gets an error; else the account is created and signed in. */
    private void register(List<Field> fields, Field password, Field confirm) {
        for (Field field : fields) {
            // && binds before ||, so a field fails when its own rule fails, or when it is the
            // confirmation and its text differs from the password.
            if (!field.isValid() || field == confirm && !confirm.getText().equals(password.getText())) {
                FieldView view = findFieldView((ViewGroup) findViewById(android.R.id.content), field);
                if (view != null) {
                    // A confirmation that passes its own rule but differs from the password gets
                    // the mismatch message; every other failure gets the required-field message.
                    view.setError(getString(field == confirm && field.isValid() ? R.string.reg_passwords_differ : R.string.error_field_required));
                    view.requestFocus();
                }
                // Stops at the first failing field in list order, whether or not its view was
                // found.
                return;
            }
        }
        List<String> params = new ArrayList<>();
        for (Field field : fields) {
            if (field != password && field != confirm) {
                // Each remaining field, including email, marketing and policies, is sent as its
                // name and its URL-encoded text.
                params.add(field.getName() + "=" + RequestBuilder.urlEncode(field.getText()));
            }
        }
        // The password goes to the server only as its hash under "key"; the plain text is still
        // used by saveLogin below.
        params.add("key=" + RequestBuilder.shaHash(password.getText()));
        String email = model.getFieldMap().getValue().get("email").getText();
        RequestBuilder.hideKeyboard(this);
        showProgress();
        // The account is created for the centre that Session reports, with an empty second
        // argument.
        Api.accounts.register(Session.getInstance().getCentre(), "", params.toArray(new String[0])).then(result -> {
            hideProgress();
            // When saveLogin returns false, a successful response is also shown as an error and
            // the user stays on the form.
            if (result.isSuccess() && new RequestBuilder().saveLogin(email, password.getText(), result.getData())) {
                MainActivity.start(this);
                finish();
            } else {
                result.showError(this);
            }
        });
    }

    /**
     * Depth-first search of the view tree for the FieldView bound to this exact Field instance,
     * compared by reference; returns null when no view matches.
     */
    private static FieldView findFieldView(ViewGroup group, Field field) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FieldView && ((FieldView) child).getField() == field) {
                return (FieldView) child;
            }
            FieldView found = child instanceof ViewGroup ? findFieldView((ViewGroup) child, field) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
