/* Stand-in for the device SDK's bean-package StringUtils: null-safe string checks. */
package com.lib.sdk.bean;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    /** True when both are null or both hold the same text. */
    public static boolean contrast(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringNULL(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isStringNULL(s);
    }

    /** True when neither is null and text holds part. */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    /** The longest start of text whose UTF-8 form fits in maxBytes, cut between whole characters. */
    public static String getWholeText(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            bytes += text.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
            if (bytes > maxBytes) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }
}
