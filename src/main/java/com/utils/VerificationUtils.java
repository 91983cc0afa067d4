package com.utils;

/**
 * Rules for the cloud account's user name and password, checked before a request is sent.
 */
public class VerificationUtils {

    /**
     * A user name has 4 to 32 letters, digits or underscores and starts with a letter, so it can't
     * be taken for a phone number.
     */
    public static boolean isXMAccountUserNameCorrect(String userName) {
        return userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]{3,31}");
    }

    /**
     * A password has 8 to 32 visible ASCII characters without spaces, with at least one letter and
     * one digit.
     */
    public static boolean isCorrectPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{8,32}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }
}
