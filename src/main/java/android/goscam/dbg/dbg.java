package android.goscam.dbg;

import android.text.TextUtils;
import android.util.Log;

/**
 * Debug log: each call prints its arguments, joined by spaces, through android.util.Log.
 */
public class dbg {
    private static final String TAG = "goscam";

    public static void d(Object... args) {
        Log.d(TAG, TextUtils.join(" ", args));
    }

    public static void i(Object... args) {
        Log.i(TAG, TextUtils.join(" ", args));
    }

    public static void w(Object... args) {
        Log.w(TAG, TextUtils.join(" ", args));
    }

    public static void e(Object... args) {
        Log.e(TAG, TextUtils.join(" ", args));
    }
}
