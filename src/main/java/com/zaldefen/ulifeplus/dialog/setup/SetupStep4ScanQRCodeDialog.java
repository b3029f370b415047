/*
 * Encodes the Wi-Fi name and password from the setup Bundle as a QR code for the camera to read,
 * drawn into a square bitmap two thirds the size of the screen's shorter side. Both buttons go
 * through the shared setup code: next calls addCameraImpl, and back calls showPreviousStep, which
 * picks step 2 or step 3 by page.
 */
package com.zaldefen.ulifeplus.dialog.setup;

import android.goscam.dbg.dbg;
import android.goscam.view.ViewsUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.base.ActivityBase;

/**
 * Step 4 for a camera without smart config: shows the Wi-Fi settings as a QR code for the camera
 * to scan; next, pressed once the camera has joined, adds the camera.
 */
public class SetupStep4ScanQRCodeDialog<T extends ActivityBase> extends SetupDialogBase<T> implements View.OnClickListener {

    /**
     * Uses the class's simple name as the fragment tag. args must carry the setup keys that
     * SetupDialogBase reads in onCreate.
     */
    public static <T extends ActivityBase> SetupStep4ScanQRCodeDialog<T> show(T activity, Bundle args) {
        SetupStep4ScanQRCodeDialog<T> d = new SetupStep4ScanQRCodeDialog<>();
        d.setArguments(args);
        d.show(activity.getSupportFragmentManager(), SetupStep4ScanQRCodeDialog.class.getSimpleName());
        return d;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_backspace).setOnClickListener(this);
        view.findViewById(R.id.btn_next_step).setOnClickListener(this);

        Point point = ViewsUtils.getRealSize(getContext());
        // For example, a 1080×1920 screen gives 1080 * 2 / 3 = 720, so the bitmap is 720×720.
        int size = Math.min(point.x, point.y) * 2 / 3;
        try {
            // Uses the common Wi-Fi QR text with WPA as the security type. The writer scales the
            // code to fill the requested size by size.
            BitMatrix matrix = new QRCodeWriter().encode("WIFI:S:" + mSSID + ";T:WPA;P:" + mPassword + ";;", BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // matrix.get takes the column and then the row, while pixels is row-major,
                    // hence the index y * size + x.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ((ImageView) view.findViewById(R.id.img_qrcode)).setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // On failure the image stays empty, and both buttons still work.
            dbg.e("qrcode", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come after dismissDelayed has started are ignored, so a double tap can't add
        // the camera twice or open two steps.
        if (isFinishing()) {
            return;
        }
        if (v.getId() == R.id.btn_next_step) {
            addCameraImpl();
        } else {
            showPreviousStep();
        }
    }

    @Override
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.dialog_setup04_qrcode;
    }
}
