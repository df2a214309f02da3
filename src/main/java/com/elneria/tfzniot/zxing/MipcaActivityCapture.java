/*
 * Shows a full-screen camera preview with a hint line and runs each preview frame through ZXing's
 * QR reader until one decodes. Opening the camera needs three things: the surface (holder, set in
 * surfaceCreated), the camera permission, and no result yet. startPreview checks all of them, so
 * surfaceCreated, the permission result and onResume can each call it in any order, and only the
 * first call that finds everything ready opens the camera. onPause and surfaceDestroyed both
 * release it through stopPreview. The static decode works on any YUV buffer and keeps no state.
 */
package com.elneria.tfzniot.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneria.tfzniot.ui.activity.setting.AddHostActivity;
import com.elneria.tfzniot.utils.Logg;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the back camera. The decoded text is broadcast as
 * AddHostActivity.SCANNER_RESULT with extra AddHostActivity.HOST_KEY, then the screen closes.
 */
@SuppressWarnings("deprecation") // android.hardware.Camera: the smallest preview API there is
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "MipcaActivityCapture";
    /**
     * Matched in onRequestPermissionsResult; any other code, like a denial, closes the scanner.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; startPreview won't open the
     * camera without it.
     */
    private SurfaceHolder holder;
    /**
     * Non-null exactly while the camera is held, so it doubles as the "already started" check in
     * startPreview; stopPreview resets it.
     */
    private Camera camera;
    /**
     * Set once a code is read; after that no frame is decoded and onResume can't reopen the
     * camera.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        TextView hint = new TextView(this);
        hint.setText("将二维码对准摄像头，即可自动扫描");
        hint.setTextColor(0xFFFFFFFF);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        // Registering the callback starts the chain: surfaceCreated follows once the surface
        // exists and is what opens the camera.
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Stored before the permission check so startPreview, which needs it, can still run later
        // from onRequestPermissionsResult.
        holder = surfaceHolder;
        if (mayUseCamera()) {
            startPreview();
        } else {
            // Reached only on API 23 and up, since mayUseCamera is always true below that.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as a denial.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        } else {
            finish();
        }
    }

    /**
     * Nothing to redo here: onPreviewFrame reads the actual preview size from the camera for each
     * frame.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared before stopping so a later onResume can't start a preview on a surface that is
        // gone.
        holder = null;
        stopPreview();
    }

    private boolean mayUseCamera() {
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startPreview() {
        // With these guards repeated calls do nothing: e.g. onResume right after surfaceCreated
        // opened the camera returns at camera != null.
        if (holder == null || camera != null || done || !mayUseCamera()) {
            return;
        }
        try {
            // Camera.open() without an argument opens the first back-facing camera and returns
            // null when there is none.
            camera = Camera.open();
            if (camera == null) { // no back camera
                finish();
                return;
            }
            // Rotates only what is shown, for portrait; the bytes passed to onPreviewFrame keep
            // the sensor's orientation, which the QR reader copes with.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logg.e(TAG, "camera: " + e.getMessage());
            // Releases a camera that opened but failed a later step, e.g. setPreviewDisplay,
            // before closing.
            stopPreview();
            finish();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            // The callback is removed first so no frame reaches onPreviewFrame after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Each preview frame (NV21 by default) is tried until one holds a QR code. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames already queued after onDecoded are dropped, so only one broadcast goes out.
        if (done) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            onDecoded(text);
        }
    }

    /** Broadcasts the scanned text to AddHostActivity and closes the scanner. */
    void onDecoded(String text) {
        // Set before anything else so a frame arriving meanwhile is ignored.
        done = true;
        Intent intent = new Intent(AddHostActivity.SCANNER_RESULT);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(AddHostActivity.HOST_KEY, text);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Decodes a QR code from a YUV frame whose first width*height bytes are the luminance plane
     * (NV21, YV12). Returns the text, or null when the frame holds none.
     */
    public static String decode(byte[] yuv, int width, int height) {
        // Restricting the formats to QR stops the reader from trying every other barcode type on
        // each frame.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // The crop is the whole frame and false means no horizontal flip; only the first
        // width*height bytes are read, e.g. bytes 0 to 307199 of a 640x480 frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        try {
            // ReaderException covers not-found, checksum and format failures; all of them turn
            // into null, so a frame without a code just moves on to the next.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // surfaceDestroyed may follow and call stopPreview again, which then finds camera null and
        // does nothing.
        stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the surface went away meanwhile, holder is null here and surfaceCreated starts the
        // preview instead.
        startPreview(); // back from the background: the surface may still be there
    }
}
