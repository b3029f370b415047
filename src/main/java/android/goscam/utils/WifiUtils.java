package android.goscam.utils;

public class WifiUtils {
    /**
     * "name" becomes name; text that isn't wrapped in double quotes stays as it is.
     */
    public static String removeDoubleQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
