/*
 * Asks for fine and coarse location together, with request code 1, when fine location is not yet
 * granted.
 */
package com.zaldefen.ulifeplus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {
    private static final int REQUEST_LOCATION = 1;

    /**
     * Asks for location access unless it is granted already.
     */
    public static void verifyLocationPermissions(Activity activity) {
        // Only fine location is checked; coarse is requested alongside it.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }
}
