/*
 * Tells whether any of several strings is null or empty. With no arguments at all the answer is
 * false.
 */
package android.goscam.utils;

import android.text.TextUtils;

public class StringUtils {
    public static boolean hasEmptyArgs(String... args) {
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                return true;
            }
        }
        return false;
    }
}
