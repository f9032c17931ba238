package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.ViewfinderView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the scanning helper library's camera scanner, which no registry here serves at the
 * version that the app calls. It shows the back camera's preview (android.hardware.Camera) in the
 * SurfaceView and decodes its frames with zxing, one frame at a time.
 */
public class CameraScanner implements SurfaceHolder.Callback, Camera.PreviewCallback, SensorEventListener {
    private static final float DARK_LUX = 45f;
    private static final float BRIGHT_LUX = 100f;
    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final CameraManager cameraManager = new CameraManager();
    private final MultiFormatReader reader = new MultiFormatReader();
    private ToneGenerator toneGenerator;
    private boolean vibrate, beep, continuous, lightEnabled, hasSurface, scanning;

    public CameraScanner(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        setQrEnabled(false);
    }

    public void onCreate() {
        surfaceView.getHolder().addCallback(this);
    }

    public void onResume() {
        cameraManager.open();
        scanning = true;
        if(hasSurface) {
            startPreview(surfaceView.getHolder());
        }
        if(lightEnabled) {
            SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        cameraManager.close();
    }

    public void onDestroy() {
        cameraManager.close();
        if(toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /**
     * A tap asks the camera to focus.
     */
    public void onTouchEvent(MotionEvent event) {
        Camera camera = cameraManager.getCamera();
        if(camera != null && event.getAction() == MotionEvent.ACTION_UP) {
            camera.cancelAutoFocus();
            camera.autoFocus((success, focused) -> { });
        }
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setBeep(boolean beep) {
        this.beep = beep;
        if(beep && toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    /**
     * With true, scanning goes on after a code that the callback took; else it stops there.
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * The product and industrial 1D formats are always read; QR codes only with true.
     */
    public void setQrEnabled(boolean qrEnabled) {
        Set<BarcodeFormat> formats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR);
        if(qrEnabled) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * With true, the ambient light sensor turns the torch on in the dark and off in the light.
     */
    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if(cameraManager.getCamera() != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startPreview(SurfaceHolder holder) {
        Camera camera = cameraManager.getCamera();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
        viewfinderView.drawViewfinder();
        requestFrame();
    }

    private void requestFrame() {
        Camera camera = cameraManager.getCamera();
        if(camera != null && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
            0, 0, size.width, size.height, false);
        String text;
        try {
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            requestFrame();
            return;
        } finally {
            reader.reset();
        }
        onCode(text);
    }

    private void onCode(String text) {
        if(beep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if(vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        ScanResultCallback callback = activity instanceof ScanResultCallback ? (ScanResultCallback) activity : null;
        if(callback == null || ! callback.onScanResult(text)) {
            Intent intent = new Intent();
            intent.putExtra("SCAN_RESULT", text);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        scanning = continuous;
        requestFrame();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float lux = event.values[0];
        if(lux <= DARK_LUX) {
            cameraManager.setTorch(true);
        } else if(lux >= BRIGHT_LUX) {
            cameraManager.setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Opens and releases the back camera.
     */
    public static class CameraManager {
        private OpenCamera openCamera;

        /**
         * A camera that cannot be opened (none at the back, in use, or not permitted) leaves
         * nothing open, so there is no preview.
         */
        void open() {
            if(openCamera == null) {
                try {
                    Camera camera = Camera.open();
                    openCamera = camera == null ? null : new OpenCamera(camera);
                } catch (RuntimeException e) {
                    // Left closed: onResume tries again.
                }
            }
        }

        void close() {
            if(openCamera != null) {
                Camera camera = openCamera.getCamera();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                openCamera = null;
            }
        }

        Camera getCamera() {
            return openCamera == null ? null : openCamera.getCamera();
        }

        void setTorch(boolean on) {
            Camera camera = getCamera();
            if(camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }

        public OpenCamera getOpenCamera() {
            return openCamera;
        }
    }

    /**
     * The camera that is open.
     */
    public static class OpenCamera {
        private final Camera camera;

        OpenCamera(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }
    }
}
