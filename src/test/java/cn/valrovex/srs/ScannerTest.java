/*
 * Drives a scan request from the page to the scanner and back under Robolectric. The setup sends a
 * "scanCode" request with callback id "3" into MainActivity's web view and starts ScanCodeActivity
 * from the intent that MainActivity recorded. It keeps the scanner's camera in a field. Each test
 * feeds synthetic NV21 frames or presses a control, and returnToThePage lets Page.answer read what
 * the page got.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.valrovex.srs.activity.MainActivity;
import cn.valrovex.srs.activity.ScanCodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.welsalor.my.tsutayabooks.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

import unnamed.JsBridge;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private MainActivity main;
    private ScanCodeActivity scan;
    private Camera camera;

    /**
     * The page asks for a scan, and the scanner opens as the bridge starts it, with its surface.
     */
    @Before
    public void openTheScanner() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test that checks the page's answer looks it up under this same id "3".
        Page.send(main.webView, "{\"handler\":\"scanCode\"}", "3");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanCodeActivity.class.getName(), intent.getComponent().getClassName());
        scan = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The surface callbacks are invoked by hand on each one registered with the fake holder so
        // the preview can start; the assertion below checks that it did.
        for(SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Taken through the scanner's camera manager so frames, preview size and flash parameters
        // all belong to the camera the scanner holds.
        camera = scan.scanner.getCameraManager().getOpenCamera().getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aFrameWithABarcodeComesBackToThePage() throws Exception {
        shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.EAN_13, "5901234123457"));
        assertTrue(scan.isFinishing());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        returnToThePage();
        assertEquals("5901234123457", Page.answer(main.webView, "3").getString("result"));
    }

    @Test
    public void aQrFrameIsNotReadWhileQrIsOff() throws Exception {
        // No QR code is read here, so the activity stays open; the EAN-13 frame after it shows
        // frames are still taken after one that gave no code.
        shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "https://app.example/"));
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(BarcodeFormat.EAN_13, "5901234123457"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backAndTheBackIconGiveCancelled() throws Exception {
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
        returnToThePage();
        assertEquals("cancelled", Page.answer(main.webView, "3").getString("result"));

        // Built without the scan intent and never returned to the page, so its result is read
        // straight from the shadow's result intent.
        ScanCodeActivity again = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        again.findViewById(R.id.ivLeft).performClick();
        assertTrue(again.isFinishing());
        assertEquals("cancelled", shadowOf(again).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void theFlashButtonTogglesTheTorch() {
        scan.findViewById(R.id.ivFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(scan.findViewById(R.id.ivFlash).isSelected());
        scan.findViewById(R.id.ivFlash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    private void returnToThePage() {
        // A cancel also comes back as RESULT_OK with "cancelled" as its text, so this check holds
        // on both paths.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Hands the recorded result to MainActivity under the scan request code, as the framework
        // would on return.
        main.onActivityResult(JsBridge.REQUEST_SCAN_CODE, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    /**
     * A preview frame (NV21) whose luminance shows the code in the middle of a white field.
     */
    private byte[] frame(BarcodeFormat format, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Asked for at half the preview's width and height, leaving a white margin around the
        // code.
        BitMatrix code = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2);
        // NV21 holds width*height luminance bytes and then half as many chroma bytes: 640x480
        // gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Only the Y plane, the first width*height bytes, is painted over afterwards.
        Arrays.fill(frame, (byte) 255);
        // Centres the code: a 640 width with a 320-wide code gives left = (640 - 320) / 2 = 160.
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for(int y = 0; y < code.getHeight(); y ++) {
            for(int x = 0; x < code.getWidth(); x ++) {
                if(code.get(x, y)) {
                    // Row-major index into the Y plane; a dark module becomes luminance 0.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
