package android.goscam.dbg;

import android.util.Log;

/**
 * Debug log: each call prints its arguments, joined by spaces, through android.util.Log.
 */
public class dbg {
    private static final String TAG = "goscam";

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void w(Object... args) {
        Log.w(TAG, join(args));
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg).append(' ');
        }
        return sb.toString().trim();
    }
}
