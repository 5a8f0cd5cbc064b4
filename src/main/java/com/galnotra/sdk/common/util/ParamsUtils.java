/*
 * Checks a typed password against one pattern, and null never passes. For example, abc12345
 * passes, abcdefgh fails for lack of a digit, and abc 1234 fails on the space.
 */
package com.galnotra.sdk.common.util;

import java.util.regex.Pattern;

/**
 * Rules of the values players type in.
 */
public class ParamsUtils {
    // 8 to 20 characters with a letter and a digit; letters, digits and the special characters of
    // lilith_sdk_abroad_special_characters_list only
    private static final Pattern PASSWORD =
            Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d!@#$%^&*()_+\\-=.?]{8,20}$");

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
