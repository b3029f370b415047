/*
 * Checks the QR route into step 2. A frame drawn from a real QR code goes through
 * CaptureActivity's camera preview, and the decoded uid must land in step 2. Scanned strings are
 * checked against each install entry: it accepts only its own code forms, and otherwise leaves the
 * uid field empty with an error toast. A factory code's ability value must also reach step 3.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import static com.zaldefen.ulifeplus.TestApp.click;
import static com.zaldefen.ulifeplus.TestApp.dialog;
import static com.zaldefen.ulifeplus.TestApp.scan;
import static com.zaldefen.ulifeplus.TestApp.text;
import static com.zaldefen.ulifeplus.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestApp;
import com.zaldefen.ulifeplus.activity.CaptureActivity;
import com.zaldefen.ulifeplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    private static final String ID = "QCAM0000000000000002";

    /**
     * Opens step 1 from the main button, picks the given entry and returns the step 2 it opens.
     */
    private static Fragment step2(MainActivity activity, int entry) {
        activity.findViewById(R.id.btn_add_device).performClick();
        click(dialog(activity, SetupStep1Dialog.class), entry);
        return dialog(activity, SetupStep2Dialog.class);
    }

    /**
     * The code is the assertion message, so a failing case names itself; a refused code leaves the
     * uid field empty.
     */
    private static void assertRefused(Fragment step2, String code, int message) {
        assertEquals(code, "", scan(step2, code));
        assertEquals(code, step2.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraScansACodeIntoStep2() throws Exception {
        MainActivity activity = TestApp.start();
        Fragment step2 = step2(activity, R.id.btn_setup01_install);
        click(step2, R.id.btn_get_qrcode);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Built from the intent step 2 started, so the capture sees the same extras.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) ((android.view.ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric creates no real surface, so each registered callback is told the surface
        // exists, as a device would.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The activity keeps its camera in a private field, read here to learn the preview size.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at exactly the preview size, so each matrix cell maps to one frame
        // pixel.
        BitMatrix code = new QRCodeWriter().encode(ID, BarcodeFormat.QR_CODE, size.width, size.height);
        // A luminance plane of width × height bytes, plus half as much again for colour, as in the
        // default NV21 preview; 640×480 would give 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is drawn: dark modules become 0, light ones 255, and
                // the colour bytes stay 0.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful decode finishes the capture activity.
        assertTrue(capture.isFinishing());
        // The capture's result code and intent are handed back to the main activity, as the system
        // would do.
        shadowOf(activity).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        TestApp.idle();
        assertEquals(ID, text(step2, R.id.ed_devuid));
    }

    @Test
    public void eachInstallTakesItsOwnCodes() {
        MainActivity activity = TestApp.start();
        Fragment normal = step2(activity, R.id.btn_setup01_install);
        // A normal install takes a bare uid or the ",F,0" form. It refuses ",S" codes, refuses
        // ",FE" codes with elife_start_error, and refuses anything that is not a uid, the empty
        // string included.
        assertEquals(ID, scan(normal, ID));
        assertEquals(ID, scan(normal, ID + ",F,0"));
        assertRefused(normal, ID + ",S,0", R.string.setup_qrcscan_error);
        assertRefused(normal, ID + ",FE,2", R.string.elife_start_error);
        assertRefused(normal, "hello", R.string.setup_qrcscan_error);
        assertRefused(normal, "", R.string.setup_qrcscan_error);

        Fragment quick = step2(TestApp.start(), R.id.btn_setup01_quickinstall);
        // Quick install takes only the ",S" form, so a bare uid and ",F,3" are both refused.
        assertEquals(ID, scan(quick, ID + ",S,0"));
        assertRefused(quick, ID, R.string.setup_qrcscan_error);
        assertRefused(quick, ID + ",F,3", R.string.setup_qrcscan_error);

        Fragment lan = step2(TestApp.start(), R.id.btn_setup01_install_lan);
        // LAN install takes a bare uid or ",F,1", but refuses ",F,2".
        assertEquals(ID, scan(lan, ID));
        assertEquals(ID, scan(lan, ID + ",F,1"));
        assertRefused(lan, ID + ",F,2", R.string.setup_qrcscan_error);

        MainActivity elife = TestApp.start(new Intent().putExtra("extra_from_elife", true));
        Fragment fromElife = step2(elife, R.id.btn_setup01_install);
        // Started from elife, the normal install takes ",FE,2" and refuses ",F,2".
        assertEquals(ID, scan(fromElife, ID + ",FE,2"));
        assertRefused(fromElife, ID + ",F,2", R.string.setup_qrcscan_error);
    }

    @Test
    public void aFactoryCodeWithoutSmartWifiGoesOnAsPage4() {
        MainActivity activity = TestApp.start();
        Fragment step2 = step2(activity, R.id.btn_setup01_install);
        scan(step2, ID + ",F,1028");
        type(step2, R.id.ed_devname, "Gate");
        click(step2, R.id.btn_adddevice);
        Fragment step3 = dialog(activity, SetupStep3Dialog.class);
        // With this ability value, the install goes on to step 3 as page 4, carrying the ability
        // and uid in its arguments.
        assertEquals(4, step3.getArguments().getInt("extra_page"));
        assertEquals(1028, step3.getArguments().getInt("extra_ability"));
        assertEquals(ID, step3.getArguments().getString("extra_uid"));
    }
}
