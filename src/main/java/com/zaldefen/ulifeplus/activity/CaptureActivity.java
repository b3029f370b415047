/*
 * Shows the camera preview on a full-screen surface and tries to decode a QR code in every preview
 * frame. The camera is opened when the surface is created and released when it is destroyed, so it
 * is held only while the preview can show. A frame with no readable code throws inside the decoder
 * and is skipped.
 */
package com.zaldefen.ulifeplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.goscam.dbg.dbg;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Scans a QR code with the camera: each preview frame is decoded, and the first code found
 * finishes the activity with RESULT_OK and its text under "codedContent". Back finishes it with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() takes the first back-facing camera and returns null if there is none.
            // The resulting exception, like a failure to open or to attach the preview, is caught
            // below. The activity then finishes with no result set, which the caller receives as
            // RESULT_CANCELED.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            dbg.e("camera", e);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared first, so no frame is delivered for a camera that is being
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame. The first width×height bytes are read as luminance, which
        // is the Y plane of the YUV preview data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white before the reader searches
            // it for a code.
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame yet
        }
    }
}
