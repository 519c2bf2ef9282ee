/*
 * Generates random passwords from letters, digits and a fixed symbol set, and checks passwords
 * against a rule: 8 to 32 characters, with at least one lowercase letter, one uppercase letter,
 * one digit and one listed symbol. isStrongPassword gives a single yes/no verdict, while
 * PasswordStrength keeps a count per character class so each part of the rule can be queried on
 * its own. Both classify characters in the same order and use isSymbol for the symbol test.
 */
package com.fenvaza.mallcomm.Helpers;

import java.security.SecureRandom;
import java.util.Locale;

public class PasswordUtils {

	private static String       LOWERCASE = "abcdefghijklmnopqrstuvxwyz";
	private static String       DIGITS    = "01234567890";
	private static String       SYMBOLS   = "~!@#$%^&*_-+=`|\\(){}[]:;\"'<>,.?/";

    public static String generatePassword(int length) {
        // Upper case is derived with a fixed UK locale, so the character pool does not change with
        // the device locale.
        String sourceChars = LOWERCASE + LOWERCASE.toUpperCase(Locale.UK) + DIGITS + SYMBOLS;
        int sourceLength = sourceChars.length();
        SecureRandom random = new SecureRandom();

        StringBuilder stringBuilder = new StringBuilder();
        // Each character is drawn independently from the pool, so a generated password may lack a
        // class and fail isStrongPassword.
        for (int i = 0; i < length; i++) {
            stringBuilder.append(sourceChars.charAt(random.nextInt(sourceLength)));
        }
        return stringBuilder.toString();
    }

    public static String intsToString(int[] p) {
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<p.length;i++){
            // Shifts each int from 'a': 0 gives 'a' and 25 gives 'z', so {7, 8} gives "hi".
            stringBuilder.append((char)(p[i] + 'a'));
        }
        return stringBuilder.toString();
    }

    public static class PasswordStrength {
    	int length;
    	int lowerCount = 0;
    	int upperCount = 0;
    	int digitCount = 0;
    	int symbolCount = 0;

    	public void analyze(String password) {
    		length = password.length();
    		lowerCount = 0;
    		upperCount = 0;
    		digitCount = 0;
    		symbolCount = 0;
    		// The class tests run in order, so each character counts once. Character.isLowerCase
    		// also accepts non-ASCII letters, while characters outside every class, such as
    		// spaces, add only to the length.
    		for (int i = 0; i < password.length(); i++) {
    			char c = password.charAt(i);
    			if (Character.isLowerCase(c)) {
    				lowerCount++;
    			} else if (Character.isUpperCase(c)) {
   					upperCount++;
    			} else if (Character.isDigit(c)) {
   					digitCount++;
    			} else if (isSymbol(c)) {
   					symbolCount++;
    			}
    		}
    	}

    	public boolean hasLower() {
    		return lowerCount > 0;
    	}

    	public boolean hasDigit() {
    		return digitCount > 0;
    	}

    	public boolean hasSymbol() {
    		return symbolCount > 0;
    	}

    	public boolean hasUpper() {
    		return upperCount > 0;
    	}

    	public boolean hasValidLength() {
    		// Uses the same bounds as isStrongPassword; lengths 8 and 32 both pass.
    		return (length >= 8 && length <= 32);
    	}
    }

    public static boolean isStrongPassword(String password) {
		boolean hasLower  = false;
		boolean hasUpper  = false;
		boolean hasDigit  = false;
		boolean hasSymbol = false;
		// A null password is rejected here instead of throwing on length().
		if (password == null || password.length() < 8) {
			return false;
		} else if (password.length() > 32) {
			return false;
		}
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (Character.isLowerCase(c)) {
				hasLower = true;
			} else if (Character.isUpperCase(c)) {
				hasUpper = true;
			} else if (Character.isDigit(c)) {
				hasDigit = true;
			} else if (isSymbol(c)) {
				hasSymbol = true;
			}
		}
		if (!hasLower) {
			return false;
		} else if (!hasUpper) {
			return false;
		} else if (!hasDigit) {
			return false;
		} else if (!hasSymbol) {
			return false;
		}
		return true;
	}

    /**
     * A linear scan over SYMBOLS; a character must appear in it exactly to count.
     */
    public static boolean isSymbol(char c) {
    	for (int i = 0; i < SYMBOLS.length(); i++) {
    		if (SYMBOLS.charAt(i) == c) {
    			return true;
    		}
    	}
    	return false;
    }
}
