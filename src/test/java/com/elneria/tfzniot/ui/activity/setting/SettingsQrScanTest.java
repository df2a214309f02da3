/*
 * Tests adding a gateway by scanning its id as a QR code, with Robolectric's camera shadow
 * supplying preview frames. The test walks Settings → 主机管理 → 添加 → 二维码添加 on a Home that is started
 * but not connected. It then calls the preview surface's callbacks by hand, so the scanner opens
 * its camera and starts previewing. frame builds NV21 bytes of the preview size. An all-white
 * frame must leave the scanner open. A frame holding the id's QR code must close the scanner and
 * the add screen and add the gateway disabled.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import host.AppRun;

import static com.elneria.tfzniot.ui.activity.setting.SettingsRun.click;
import static host.AppRun.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings → 主机管理 → 添加 → 二维码添加: the scanner reads the gateway id from a camera frame. */
@RunWith(RobolectricTestRunner.class)
public class SettingsQrScanTest {
    @Before
    public void setUp() throws Exception {
        AppRun.standIns();
    }

    @After
    public void tearDown() {
        AppRun.stop();
    }

    /** A preview frame (NV21) of the camera's size showing a QR code of text on white, or only white. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 has one luminance byte per pixel followed by interleaved chroma at half that size,
        // so width × height × 3 / 2 bytes; for example, 640×480 gives 460800.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // 0xff in every luminance byte makes the whole frame white.
        Arrays.fill(yuv, (byte) 0xff);
        if (text != null) {
            // The code is square at the frame's height and centred horizontally: at 640×480 it is
            // 480 wide with left = (640 − 480) / 2 = 80. Only the luminance plane is written, with
            // 0 (black) for each set module.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            int left = (size.width - code.getWidth()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        yuv[y * size.width + left + x] = 0;
                    }
                }
            }
        }
        return yuv;
    }

    @Test
    public void scannedQrCodeAddsTheGateway() throws Exception {
        HomeActivity home = SettingsRun.start();
        String b = "ab12cd34ef56ab12cd34ef56ab12cd34";
        click(SettingsRun.settingsTab(home).getWindow().getDecorView(), "主机管理");
        HostManagerActivity hosts = follow(HostManagerActivity.class);
        click(hosts.getWindow().getDecorView(), "添加");
        AddHostActivity add = follow(AddHostActivity.class);
        click(add.getWindow().getDecorView(), "二维码添加");
        MipcaActivityCapture scanner = follow(MipcaActivityCapture.class);

        // The preview SurfaceView is the first child of the first child of the scanner's content
        // view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The shadow surface is never created on its own, so surfaceCreated is called for each
        // registered callback. The scanner then opens the camera and previews, as the next
        // assertion checks.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the scanner's private camera field to reach the Camera it opened.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(camera, b));
        // The decoded result is handled on the main looper; draining it lets the scanner and the
        // add screen finish and the list refresh.
        ShadowLooper.idleMainLooper();
        assertTrue(scanner.isFinishing());
        assertTrue(add.isFinishing());
        // The new row shows the id's first four characters, ab12, followed by ****.
        assertTrue(AppRun.texts(hosts).contains("ab12****"));
        assertEquals("N", DBManager.getInstance().qryZkInfoById(b).zkEnable);
    }
}
