/*
 * Full-screen camera scanning screen built around a CameraScanner. The scanner is created in
 * onCreate and then kept in step with the activity's pause, resume, destroy and touch events. The
 * toolbar's left icon acts as back, and back always leaves RESULT_OK with SCAN_RESULT set to
 * "cancelled" before the activity finishes. The flash icon switches the camera torch by editing
 * the open camera's parameters, and its selected state tracks the outcome.
 */
package cn.valrovex.srs.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.welsalor.my.tsutayabooks.android.R;
import com.king.zxing.ViewfinderView;

import unnamed.CameraScanner;
import unnamed.ScanResultCallback;
import unnamed.ScanUtil;

public class ScanCodeActivity extends BaseActivity implements ScanResultCallback {
    /**
     * Built in initScanner during onCreate. Every lifecycle override below dereferences it, so
     * initScanner must run first.
     */
    public CameraScanner scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        this.initScanner();
    }

    public final void initScanner() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ScanUtil.setupToolbar(this, toolbar, 0.2F);
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        ViewfinderView viewfinderView = findViewById(R.id.viewfinderView);
        scanner = new CameraScanner(this, surfaceView, viewfinderView);
        // The scanner's onCreate runs before any of the options below are set.
        scanner.onCreate();
        scanner.setVibrate(true);
        scanner.setBeep(true);
        scanner.setContinuous(true);
        scanner.setQrEnabled(false);
        scanner.setLightEnabled(false);
    }

    public final void turnOffFlash() {
        // Reading, changing and writing back the parameters keeps every other camera setting and
        // changes only the flash mode. Nothing is caught here.
        Camera camera = scanner.getCameraManager().getOpenCamera().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public boolean turnOnFlash() {
        try {
            // Any failure, such as no open camera or parameters the device rejects, is caught and
            // reported as false.
            Camera camera = scanner.getCameraManager().getOpenCamera().getCamera();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The caller sees a successful result whose SCAN_RESULT is "cancelled".
     */
    public final void setCancelledResult() {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", "cancelled");
        this.setResult(RESULT_OK, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super runs first, removing the activity from ActivityRegistry, and then the scanner is
        // shut down.
        this.scanner.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.scanner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.scanner.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scanner sees every touch, but the return value comes only from the default handling.
        this.scanner.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScanResult(String result) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        this.setCancelledResult();
        super.onBackPressed();
    }

    /**
     * The selected state of the view follows the flash. If turnOffFlash throws, the state stays
     * selected. turnOnFlash catches its own errors, and the view becomes selected only if the torch
     * came on.
     */
    public final void toggleFlash(View v) {
        if(v.isSelected()) {
            turnOffFlash();
            v.setSelected(false);
        } else {
            v.setSelected(turnOnFlash());
        }
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivLeft:
                // Routing through onBackPressed means the left icon also leaves the cancelled
                // result.
                this.onBackPressed();
                break;
            case R.id.ivFlash:
                this.toggleFlash(v);
                break;
            default:
                break;
        }
    }
}
