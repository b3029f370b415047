/*
 * Wraps the system Wi-Fi service, taken from the application context so the wrapper holds no
 * reference to an activity.
 */
package android.goscam.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The connected Wi-Fi's info.
     */
    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }
}
