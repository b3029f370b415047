/*
 * Walks the setup dialogs from a fresh MainActivity in each test: the about dialog, step 1's
 * entries and their pages, step 2's add button and back, step 3's Wi-Fi and password handling, and
 * the GPS notice. Dialogs are found through TestApp.dialog by their class names and inspected
 * through their views and arguments. The package-visible step3 helper sets the phone's Wi-Fi to
 * "HomeNet", then picks the normal install, scans a code and names the device "Door".
 */
package com.zaldefen.ulifeplus.dialog.setup;

import static com.zaldefen.ulifeplus.TestApp.click;
import static com.zaldefen.ulifeplus.TestApp.dialog;
import static com.zaldefen.ulifeplus.TestApp.text;
import static com.zaldefen.ulifeplus.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestApp;
import com.zaldefen.ulifeplus.activity.MainActivity;
import com.zaldefen.ulifeplus.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    private static final String UID = "QCAM0000000000000001";

    /**
     * Opens step 1 from the main button and returns it.
     */
    private static Fragment step1(MainActivity activity) {
        activity.findViewById(R.id.btn_add_device).performClick();
        return dialog(activity, SetupStep1Dialog.class);
    }

    /** Step 3 of a normal install from a scanned code, with the phone on the Wi-Fi "HomeNet". */
    static Fragment step3(MainActivity activity, String code) {
        // The Wi-Fi connection is set before the dialogs open, so step 3 can read the SSID into
        // its field.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        click(step1(activity), R.id.btn_setup01_install);
        Fragment step2 = dialog(activity, SetupStep2Dialog.class);
        TestApp.scan(step2, code);
        type(step2, R.id.ed_devname, "Door");
        click(step2, R.id.btn_adddevice);
        return dialog(activity, SetupStep3Dialog.class);
    }

    @Test
    public void aboutOpensTheWebsiteAndBackClosesIt() {
        MainActivity activity = TestApp.start();
        activity.findViewById(R.id.btn_about).performClick();
        Fragment about = dialog(activity, ConfirmDialog.class);
        click(about, R.id.tv_qilive_website);
        // The website link starts a view intent whose data is the app's website string.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.http_qilive_com), view.getDataString());
        click(about, R.id.btn_backspace);
        assertNull(dialog(activity, ConfirmDialog.class));
    }

    @Test
    public void step1EntriesOpenStep2WithTheirPages() {
        // Each pair is a step 1 entry and the page step 2 gets: normal install 1, quick install 3,
        // LAN 2.
        int[][] entries = {{R.id.btn_setup01_install, 1}, {R.id.btn_setup01_quickinstall, 3}, {R.id.btn_setup01_install_lan, 2}};
        for (int[] entry : entries) {
            MainActivity activity = TestApp.start();
            Fragment step1 = step1(activity);
            // In a plain start the LAN entry and the third icon are hidden and quick install is
            // shown.
            assertEquals(View.GONE, step1.getView().findViewById(R.id.btn_setup01_install_lan).getVisibility());
            assertEquals(View.GONE, step1.getView().findViewById(R.id.img_setup01_icon03).getVisibility());
            assertEquals(View.VISIBLE, step1.getView().findViewById(R.id.btn_setup01_quickinstall).getVisibility());
            click(step1, entry[0]);
            Fragment step2 = dialog(activity, SetupStep2Dialog.class);
            assertEquals(entry[1], step2.getArguments().getInt("extra_page"));
            // With no user in the start intent, the user passed on is "local".
            assertEquals("local", step2.getArguments().getString("extra_user"));
        }
        Fragment fromElife = step1(TestApp.start(new Intent().putExtra("extra_from_elife", true)));
        // Started from elife, quick install and its icon are hidden.
        assertEquals(View.GONE, fromElife.getView().findViewById(R.id.btn_setup01_quickinstall).getVisibility());
        assertEquals(View.GONE, fromElife.getView().findViewById(R.id.img_setup01_icon02).getVisibility());
    }

    @Test
    public void step2AddNeedsUidAndNameAndBackReturnsToStep1() {
        // The user given in the start intent is carried through step 1 and step 2, and back again.
        MainActivity activity = TestApp.start(new Intent().putExtra("extra_user", "amy"));
        click(step1(activity), R.id.btn_setup01_install);
        Fragment step2 = dialog(activity, SetupStep2Dialog.class);
        View add = step2.getView().findViewById(R.id.btn_adddevice);
        // Add is enabled only once both the uid and the name are non-empty.
        assertFalse(add.isEnabled());
        type(step2, R.id.ed_devuid, UID);
        assertFalse(add.isEnabled());
        type(step2, R.id.ed_devname, "Door");
        assertTrue(add.isEnabled());
        click(step2, R.id.btn_backspace);
        // Back closes step 2 and reopens step 1 with the same user.
        assertEquals("amy", dialog(activity, SetupStep1Dialog.class).getArguments().getString("extra_user"));
        assertNull(dialog(activity, SetupStep2Dialog.class));
    }

    @Test
    public void step3TakesTheWifiAndPassword() {
        MainActivity activity = TestApp.start();
        Fragment step3 = step3(activity, UID);
        assertEquals(UID, step3.getArguments().getString("extra_uid"));
        assertEquals("Door", step3.getArguments().getString("extra_devname"));
        assertEquals("HomeNet", text(step3, R.id.ed_ssid));
        TextView length = (TextView) step3.getView().findViewById(R.id.txt_password_length);
        View next = step3.getView().findViewById(R.id.btn_next_step);
        // Seven characters: the label shows 7 in gray and next stays disabled; eight characters
        // enable it.
        type(step3, R.id.ed_password, "1234567");
        assertEquals("7", length.getText().toString());
        assertEquals(Color.GRAY, length.getCurrentTextColor());
        assertFalse(next.isEnabled());
        type(step3, R.id.ed_password, "12345678");
        assertTrue(next.isEnabled());
        String max = "0123456789012345678901234567890123456789012345678901234567890ab";
        type(step3, R.id.ed_password, max);
        // max is 63 characters long, as the label shows below; at that length the label turns red.
        assertEquals(Color.RED, length.getCurrentTextColor());
        // Five characters past max are cut off, the field keeps max, and the too-long toast is
        // shown.
        type(step3, R.id.ed_password, max + "cdefg");
        assertEquals(max, text(step3, R.id.ed_password));
        assertEquals("63", length.getText().toString());
        assertEquals(activity.getString(R.string.wifi_password_too_long), ShadowToast.getTextOfLatestToast());

        TextView password = (TextView) step3.getView().findViewById(R.id.ed_password);
        click(step3, R.id.btn_toggle_password);
        // The mask isolates the variation bits, so each toggle switches between a visible and a
        // hidden password.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        click(step3, R.id.btn_toggle_password);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        click(step3, R.id.btn_pickwifi);
        // Pick Wi-Fi opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        click(step3, R.id.btn_backspace);
        Fragment step2 = dialog(activity, SetupStep2Dialog.class);
        // Back reopens step 2 with the same uid, and the typed password is carried in its
        // arguments.
        assertEquals(UID, text(step2, R.id.ed_devuid));
        assertEquals(max, step2.getArguments().getString("extra_password"));
        assertNull(dialog(activity, SetupStep3Dialog.class));
    }

    @Test
    public void withGpsOffTheNoticeLeadsBackToStep2() {
        // GPS is turned off before the activity starts, so reaching step 3 brings up the notice.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = TestApp.start();
        step3(activity, UID);
        // The notice's positive button closes step 3 and reopens step 2 as a normal install, page
        // 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(1, dialog(activity, SetupStep2Dialog.class).getArguments().getInt("extra_page"));
        assertNull(dialog(activity, SetupStep3Dialog.class));
    }
}
