/*
 * Checks the camera SDK under Robolectric. The tests cover its start from the application's
 * onCreate (load flag, version, log files, version formatting) and its LAN scan, read from the
 * "goscam" log. They also cover Wi-Fi setup sent from SetupStep3Dialog: the failure, success and
 * offline toasts, and the dialog closing.
 */
package com.zaldefen.ulifeplus;

import static com.zaldefen.ulifeplus.TestApp.click;
import static com.zaldefen.ulifeplus.TestApp.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tutk.IOTC.IOTCAPIs;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.dialog.setup.SetupStep3Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * True when any entry logged under the "goscam" tag has exactly this message.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("goscam").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void theStartInitialisesTheSdk() throws Exception {
        // A start earlier in this JVM has loaded the SDK already; this one starts it again.
        Field loaded = IOTCAPIs.class.getDeclaredField("isLibLoaded");
        // The flag is a private static field, so it is unlocked and then read with a null
        // receiver.
        loaded.setAccessible(true);
        ((AtomicBoolean) loaded.get(null)).set(false);
        // Runs the application's start again; the flag becomes true once the SDK has loaded.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(((AtomicBoolean) loaded.get(null)).get());
        assertEquals("iotc: 1.10.2.3;av: 2.1.0.0", IOTCAPIs.version);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "tutk-iotc-logs.log").length() > 0);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "tutk-av-logs.log").length() > 0);
        // The four bytes of 0xFF001001, read from the high end, are 255, 0, 16 and 1.
        assertEquals("255.0.16.1", IOTCAPIs.verN2Str(0xFF001001L));

        // Without storage for the log files the SDK still starts.
        ((AtomicBoolean) loaded.get(null)).set(false);
        ShadowEnvironment.setExternalStorageDirectory(new File("/no/storage").toPath());
        assertTrue(IOTCAPIs.init());
    }

    @Test
    public void theLanScanLogsEachCamera() throws Exception {
        IOTCAPIs.startLanScan();
        // Scan results arrive on another thread, so the check polls until all three lines are
        // logged.
        TestApp.waitFor(() -> logged("UID[0]=QCAM0000000000000001") && logged("IP[0]=127.0.0.1") && logged("Port 0 = 32100"));
        // Waits until no live thread's stack shows IOTCAPIs' first anonymous class, so no scan
        // work runs on after the test.
        TestApp.waitFor(() -> !Thread.getAllStackTraces().toString().contains("IOTCAPIs$1"));
    }

    /**
     * Opens step 3 directly in Wi-Fi setup mode for the given uid, types the SSID "HomeNet" and
     * returns the dialog found by its tag.
     */
    private static Fragment wifiSetting(MainActivity activity, String uid) {
        Bundle args = new Bundle();
        args.putBoolean("extra_setup_wifi", true);
        args.putString("extra_uid", uid);
        SetupStep3Dialog.show(activity, args);
        Fragment step3 = dialog(activity, SetupStep3Dialog.class);
        TestApp.type(step3, R.id.ed_ssid, "HomeNet");
        return step3;
    }

    @Test
    public void wifiSettingGoesToTheCamera() throws Exception {
        MainActivity activity = TestApp.start();
        Fragment step3 = wifiSetting(activity, "QCAM0000000000000002");
        View cover = step3.getView().findViewById(R.id.coverview);
        // 40 letters of two bytes each are over WPA's 63 bytes: the camera refuses them.
        TestApp.type(step3, R.id.ed_password, new String(new char[40]).replace('\0', 'é'));
        // performClick does not idle the looper, so the cover is checked as the click itself left
        // it.
        step3.getView().findViewById(R.id.btn_next_step).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        // The camera's answer comes from another thread, so the test polls until the failure toast
        // appears.
        TestApp.waitFor(() -> activity.getString(R.string.set_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cover.getVisibility());
        // After a failure the dialog stays open for another try.
        assertNotNull(dialog(activity, SetupStep3Dialog.class));

        TestApp.type(step3, R.id.ed_password, "12345678");
        click(step3, R.id.btn_next_step);
        // On success the dialog closes and the success toast is the latest one.
        TestApp.waitFor(() -> dialog(activity, SetupStep3Dialog.class) == null);
        assertEquals(activity.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // The closed dialog no longer hears the camera.
        Fragment again = wifiSetting(activity, "QCAM0000000000000002");
        TestApp.type(again, R.id.ed_password, "12345678");
        click(again, R.id.btn_next_step);
        TestApp.waitFor(() -> dialog(activity, SetupStep3Dialog.class) == null);

        // Clicked with no password typed; the offline toast is already there after click's idle,
        // without polling.
        click(wifiSetting(activity, "QCAM0000000000000099"), R.id.btn_next_step);
        assertEquals(activity.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
    }
}
