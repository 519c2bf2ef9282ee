/*
 * Builds the registration and profile form fields, each paired with a localized title and the
 * validator its input must pass. Every call returns a new field object; the create variants preset
 * the field from a stored value, while the get variants pass an empty one. App flavor checks
 * decide which optional fields appear, in what order, and whether some of them may be left blank.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.AppFlavors;
import com.fenvaza.mallcomm.Helpers.PasswordValidation;
import com.fenvaza.mallcomm.Helpers.Validation;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.AccountProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RegistrationFields {
    public static Field getFirstNameField() {
        return new Field(FieldType.Text, "firstname", MallcommApplication.getStringResource(R.string.regInput1), Validation::notEmpty);
    }

    public static Field getLastNameField() {
        return new Field(FieldType.Text, "lastname", MallcommApplication.getStringResource(R.string.regInput2), Validation::notEmpty);
    }

    public static Field getPhoneField() {
        return new Field(FieldType.Phone, "phone", MallcommApplication.getStringResource(R.string.phone), Validation::any);
    }

    public static Field getEmailField() {
        return new Field(FieldType.Email, "email", MallcommApplication.getStringResource(R.string.regInput4), Validation::email);
    }

    public static Field getPasswordField() {
        return new Field(FieldType.Password, "password", MallcommApplication.getStringResource(R.string.regInput5), Validation::notEmpty);
    }

    public static Field getPasswordConfirmField() {
        return new Field(FieldType.Password, "password_confirm", MallcommApplication.getStringResource(R.string.password_retype), Validation::notEmpty);
    }

    public static CheckboxField getMarketingField() {
        return new CheckboxField("marketing", MallcommApplication.getStringResource(R.string.reg_question_marketing), Validation::any);
    }

    public static Field getNewPasswordField() {
        // Shares the password title but checks input with PasswordValidation rather than a plain
        // not-empty test.
        return new Field(FieldType.Password, "password_new", MallcommApplication.getStringResource(R.string.regInput5), PasswordValidation::validate);
    }

    public static Field getPostcodeField() {
        return createPostcodeField("");
    }

    public static Field createPostcodeField(String postcode) {
        // Typed as Text, not Postcode. Under the isVariant40 flavor the postcode may be left
        // empty; otherwise it is required.
        return new Field(FieldType.Text, "postcode", MallcommApplication.getStringResource(R.string.postcode), AppFlavors.isVariant40() ? Validation::any : Validation::notEmpty, postcode);
    }

    public static CheckboxField getActivityField() {
        return createActivityField("");
    }

    public static CheckboxField createActivityField(String activity) {
        return new CheckboxField("activity",
                MallcommApplication.getStringResource(R.string.reg_question_activity), Validation::any, activity);
    }

    public static SelectionField getAgeRangeField() {
        return createAgeRangeField("");
    }

    public static SelectionField createAgeRangeField(String ageRange) {
        SelectionOption[] options;
        // The isVariant32 flavor gets an extra prefer not to say choice at the end; the six
        // numeric ranges are identical in both branches.
        if (AppFlavors.isVariant32()) {
            // Each option pairs a shown key with a stored value, so the 65+ label is stored as
            // 65-, and selectByValue must be given 65- to pick it.
            options = new SelectionOption[]{
                    new SelectionOption("16-24", "16-24"),
                    new SelectionOption("25-34", "25-34"),
                    new SelectionOption("35-44", "35-44"),
                    new SelectionOption("45-54", "45-54"),
                    new SelectionOption("55-64", "55-64"),
                    new SelectionOption("65+", "65-"),
                    new SelectionOption(MallcommApplication.getStringResource(R.string.age_range_prefer_not_to_say), "prefer_not_to_say"),
            };
        } else {
            options = new SelectionOption[]{
                    new SelectionOption("16-24", "16-24"),
                    new SelectionOption("25-34", "25-34"),
                    new SelectionOption("35-44", "35-44"),
                    new SelectionOption("45-54", "45-54"),
                    new SelectionOption("55-64", "55-64"),
                    new SelectionOption("65+", "65-"),
            };
        }

        SelectionField selectionField = new SelectionField("age_range",
                MallcommApplication.getStringResource(R.string.age_range),
                AppFlavors.isVariant40() ? Validation::any : Validation::notEmpty,
                options);
        selectionField.setDefaultSelectable(false);
        // An empty or unknown value matches no option's value, so selectByValue leaves the field
        // unselected at index -1.
        selectionField.selectByValue(ageRange);
        return selectionField;
    }

    public static SelectionField getGenderField() {
        return createGenderField("");
    }

    public static SelectionField createGenderField(String gender) {
        // Labels come from string resources and stored values are male, female, other and
        // prefer_not_to_say; as with age range, the required check is dropped for the isVariant40
        // flavor.
        SelectionField genderField = new SelectionField("gender", MallcommApplication.getStringResource(R.string.gender),
                AppFlavors.isVariant40() ? Validation::any : Validation::notEmpty,
                new SelectionOption[]{
                        new SelectionOption(MallcommApplication.getStringResource(R.string.gender_male), "male"),
                        new SelectionOption(MallcommApplication.getStringResource(R.string.gender_female), "female"),
                        new SelectionOption(MallcommApplication.getStringResource(R.string.gender_other), "other"),
                        new SelectionOption(MallcommApplication.getStringResource(R.string.gender_prefer_not_to_say), "prefer_not_to_say")
                }
        );
        genderField.setDefaultSelectable(false);
        genderField.selectByValue(gender);
        return genderField;
    }

    public static DateField getDobField() {
        return createDobField("");
    }

    public static DateField createDobField(String dob) {
        // Unlike postcode, age range and gender, date of birth stays required in every flavor.
        return new DateField("dob", "Date of Birth", Validation::notEmpty, dob);
    }

    public static CheckboxField getPoliciesField() {
        // The isVariant40 flavor shows a two-line styled label with the terms and privacy policy
        // titles underlined; other flavors use one plain string resource.
        if (AppFlavors.isVariant40()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(MallcommApplication.getStringResource(R.string.terms_and_conditions));
            int termsLength = ssb.length();
            ssb.append("\n").append(MallcommApplication.getStringResource(R.string.policy_and)).append(" ");
            // Offsets are taken as text is appended: with a 20-character terms title, a newline, a
            // 3-character joining word and a space, the privacy span starts at 25.
            int privacyStart = ssb.length();
            ssb.append(MallcommApplication.getStringResource(R.string.privacy_policy));
            int privacyEnd = ssb.length();

            // INCLUSIVE_EXCLUSIVE means text inserted at a span's start joins the underline, while
            // text inserted at its end does not.
            ssb.setSpan(new UnderlineSpan(), 0, termsLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return new CheckboxField("agree_to_policies", ssb, Validation::accepted);
        } else {
            return new CheckboxField("agree_to_policies", MallcommApplication.getStringResource(R.string.reg_question_agree_to_policies), Validation::accepted);
        }
    }

    /**
     * All five candidate fields are built up front, even though each flavor returns only some of
     * them.
     */
    public static List<Field> getDefaultFields() {
        SelectionField gender = getGenderField();
        DateField dob = getDobField();
        SelectionField ageRange = getAgeRangeField();
        Field postcode = getPostcodeField();
        CheckboxField activity = getActivityField();
        // Flavor checks run in order, so a build matching several takes the first branch. An
        // unknown flavor gets an immutable empty list, and the lists from Arrays.asList cannot
        // grow or shrink.
        if (AppFlavors.isVariant16() || AppFlavors.isVariant40())
            return Arrays.asList(ageRange, gender, postcode);
        else if (AppFlavors.isVariant32()) {
            return Arrays.asList(ageRange, postcode);
        } else if (AppFlavors.isVariant35()) {
            return Arrays.asList(gender, dob, postcode, activity);
        }
        return Collections.emptyList();
    }

    /**
     * Same flavor rules and field order as getDefaultFields, but each field is preset from the
     * profile, which must not be null since its getters are called directly.
     */
    public static List<Field> getProfileFields(AccountProfile profile) {
        SelectionField gender = createGenderField(profile.getGender());
        DateField dob = createDobField(profile.getDob());
        SelectionField ageRange = createAgeRangeField(profile.getAgeRange());
        Field postcode = createPostcodeField(profile.getPostcode());
        CheckboxField activity = createActivityField(profile.getActivity());
        if (AppFlavors.isVariant16() || AppFlavors.isVariant40())
            return Arrays.asList(ageRange, gender, postcode);
        else if (AppFlavors.isVariant32()) {
            return Arrays.asList(ageRange, postcode);
        } else if (AppFlavors.isVariant35()) {
            return Arrays.asList(gender, dob, postcode, activity);
        }
        return Collections.emptyList();
    }
}
