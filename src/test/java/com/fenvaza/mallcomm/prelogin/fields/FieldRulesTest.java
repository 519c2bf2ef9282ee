/*
 * Checks the validation rules behind the registration form and the email check, each on its own.
 * Fields from RegistrationFields get a value through their live value and are asked isValid. Mask
 * strings are turned into a validator, and SSO domain patterns are matched against addresses.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvaza.mallcomm.sso.DomainMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules that the registration form and the email check rest on. */
@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {

    @Test
    public void aNewPasswordNeedsEightToThirtyTwoCharactersOfEveryKind() {
        Field password = RegistrationFields.getNewPasswordField();
        // Each weak value breaks one rule. Sh0p! has 5 characters, shop2day! has no capital,
        // SHOP2DAY! has no lower case, Shopping! has no digit and Shop2days has no symbol. The
        // last one has 9 + 24 = 33 characters, one past the limit.
        for (String weak : new String[] {"Sh0p!", "shop2day!", "SHOP2DAY!", "Shopping!", "Shop2days", "Shop2day!" + "x".repeat(24)}) {
            password.getLiveValue().setValue(weak);
            assertFalse(weak, password.isValid());
        }
        password.getLiveValue().setValue("Shop2day!");
        assertTrue(password.isValid());
    }

    @Test
    public void emailsNamesAndTheAgreementAreChecked() {
        Field email = RegistrationFields.getEmailField();
        email.getLiveValue().setValue("jo@example");
        assertFalse(email.isValid());
        // The padded address is valid, so the email is trimmed before it is checked.
        email.getLiveValue().setValue(" jo@example.com ");
        assertTrue(email.isValid());
        Field name = RegistrationFields.getFirstNameField();
        name.getLiveValue().setValue("  ");
        assertFalse(name.isValid());
        CheckboxField agree = RegistrationFields.getPoliciesField();
        assertFalse(agree.isValid());
        agree.setChecked(true);
        assertTrue(agree.isValid());
        // Marketing is optional: it is valid while unticked.
        assertTrue(RegistrationFields.getMarketingField().isValid());
    }

    @Test
    public void masksTurnIntoPatterns() {
        FieldValidator postcode = RegexFieldValidator.fromPatterns(new String[] {"AA99 9AA", "99-999"});
        // In a mask, A stands for a letter and 9 for a digit. RV123AB passing shows the space is
        // optional, and R12 3AB fails because it starts with only one letter.
        assertTrue(postcode.isValid("RV12 3AB"));
        assertTrue(postcode.isValid("RV123AB"));
        assertTrue(postcode.isValid("12-345"));
        assertFalse(postcode.isValid("R12 3AB"));
        assertFalse(postcode.isValid(null));
    }

    @Test
    public void singleSignOnDomainsMatchBySuffixPatternOrWholeAddress() {
        DomainMatcher matcher = new DomainMatcher(Arrays.asList("*@sso.example.com", "*@team#.example.org", "boss@example.net"));
        assertTrue(matcher.matches("jo@sso.example.com"));
        // # matches a single digit, so team7 matches but team77 does not. An entry without *
        // matches only that whole address.
        assertTrue(matcher.matches("jo@team7.example.org"));
        assertTrue(matcher.matches("boss@example.net"));
        assertFalse(matcher.matches("jo@example.net"));
        assertFalse(matcher.matches("jo@team77.example.org"));
    }
}
