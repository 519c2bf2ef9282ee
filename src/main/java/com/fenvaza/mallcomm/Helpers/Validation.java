package com.fenvaza.mallcomm.Helpers;

import android.util.Patterns;

/** The rules a form's input is checked by; each gives true for valid input. */
public class Validation {
    public static boolean any(String input) {
        // Accepts everything, including null, for fields with no rule.
        return true;
    }

    public static boolean notEmpty(String input) {
        // Input of spaces only counts as empty.
        return input != null && !input.trim().isEmpty();
    }

    public static boolean email(String input) {
        // Spaces around the address are ignored before matching.
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
    }

    /** A ticked checkbox, whose value is "1". */
    public static boolean accepted(String input) {
        return "1".equals(input);
    }
}
