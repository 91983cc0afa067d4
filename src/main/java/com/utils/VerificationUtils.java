package com.utils;

import com.mobile.utils.XUtils;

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

    /** The account password rule, the same as XUtils.isCorrectPassword. */
    public static boolean isCorrectPassword(String password) {
        return XUtils.isCorrectPassword(password);
    }
}
