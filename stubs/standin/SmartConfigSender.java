/* Stand-in for a Wi-Fi chip maker's smart-config sender (none can be had here): it hands the
 * Wi-Fi settings to the stand-in cameras on Wi-Fi that have none yet. */
package standin;

public class SmartConfigSender {
    public static void send(String ssid, String password, int module) {
        for (Cameras.Camera camera : Cameras.list(false)) {
            camera.setWifi(ssid, password);
        }
    }
}
