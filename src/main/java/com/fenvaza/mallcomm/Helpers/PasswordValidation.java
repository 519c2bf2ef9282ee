package com.fenvaza.mallcomm.Helpers;

/** A new password must be strong: PasswordUtils' length and character rules. */
public class PasswordValidation {
    public static boolean validate(String password) {
        // The rules live in PasswordUtils only, so a change there applies here.
        return PasswordUtils.isStrongPassword(password);
    }
}
