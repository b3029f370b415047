/*
 * Drives the add-camera setup dialogs under Robolectric and checks that each route ends with the
 * camera's uid stored under "local" in the activity's database. One helper walks from step 3 past
 * the password into the expected step-4 dialog. Another waits for that dialog to close and then
 * checks the database. The tests cover smart config, including a uid that is never found, a step
 * that shows a Wi-Fi QR code, and a LAN install that enters only a name.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import static com.zaldefen.ulifeplus.TestApp.click;
import static com.zaldefen.ulifeplus.TestApp.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestApp;
import com.zaldefen.ulifeplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Step4Test {
    private static Fragment step4(MainActivity activity, String code, Class<?> step4) {
        Fragment step3 = SetupFlowTest.step3(activity, code);
        // The eight-character password fits the 8-to-63-byte WPA range, and the QR test expects to
        // read it back from the code.
        TestApp.type(step3, R.id.ed_password, "12345678");
        click(step3, R.id.btn_next_step);
        return dialog(activity, step4);
    }

    private static void assertAdded(MainActivity activity, String uid, Class<?> step4) throws Exception {
        // The uid is checked only after the dialog has closed, so a failed setup that leaves it
        // open never reaches the assertion.
        TestApp.waitFor(() -> dialog(activity, step4) == null);
        assertTrue(activity.getDbHelper().hasUid("local", uid));
    }

    @Test
    public void smartConfigBringsTheCameraOntoTheLan() throws Exception {
        MainActivity activity = TestApp.start();
        step4(activity, "QCAM0000000000000005", SetupStep4SmartCfgDialog.class);
        assertAdded(activity, "QCAM0000000000000005", SetupStep4SmartCfgDialog.class);

        // A fresh activity runs this second case, where step 4 is expected to stay open and show
        // retry with the not-found text.
        Fragment missing = step4(TestApp.start(), "QCAM0000000000000098", SetupStep4SmartCfgDialog.class);
        TestApp.waitFor(() -> missing.getView().findViewById(R.id.btn_retry).isShown());
        assertEquals(activity.getString(R.string.smartcfg_not_found), TestApp.text(missing, R.id.txt_smartcfg_state));
    }

    @Test
    public void withoutSmartConfigTheCameraScansTheWifiFromACode() throws Exception {
        MainActivity activity = TestApp.start();
        Fragment step4 = step4(activity, "QCAM0000000000000006,F,4", SetupStep4ScanQRCodeDialog.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) step4.getView().findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the ARGB pixels with a stride equal to the width, the row layout that
        // RGBLuminanceSource reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
        // The code must carry the standard Wi-Fi QR text: network HomeNet, WPA, and the password
        // typed at step 3.
        assertEquals("WIFI:S:HomeNet;T:WPA;P:12345678;;", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        click(step4, R.id.btn_next_step);
        assertAdded(activity, "QCAM0000000000000006", SetupStep4ScanQRCodeDialog.class);
    }

    @Test
    public void lanInstallFindsAWiredCamera() throws Exception {
        MainActivity activity = TestApp.start();
        activity.findViewById(R.id.btn_add_device).performClick();
        click(dialog(activity, SetupStep1Dialog.class), R.id.btn_setup01_install_lan);
        Fragment step2 = dialog(activity, SetupStep2Dialog.class);
        TestApp.scan(step2, "QCAM0000000000000003");
        TestApp.type(step2, R.id.ed_devname, "Shed");
        click(step2, R.id.btn_adddevice);
        // This waits on the smart-config dialog class, so it passes once no such dialog is showing
        // and the uid is stored.
        assertAdded(activity, "QCAM0000000000000003", SetupStep4SmartCfgDialog.class);
    }
}
