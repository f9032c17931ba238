/*
 * Entry screen that copies the "extras" and "body" strings from its launch intent, asks for a set
 * of permissions, and then starts MainActivity. The two values go on to MainActivity only when
 * both were present, and MainActivity forwards them to its page as a push message. MainActivity is
 * started on the main thread whatever the permission outcome.
 */
package cn.valrovex.srs.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.iid.FirebaseInstanceId;

import unnamed.PermissionRequest;
import unnamed.PermissionResult;

/**
 * 启动界面
 * 一般用于：<br/>
 * 闪屏页、权限请求较多时处理等<br/>
 */
public class SplashActivity extends BaseActivity {
    public String extras, body;

/**
 * 生命周期
 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
        if(intent != null && bundle != null) {
            // Both values are cast to String, so a non-String value in the bundle throws
            // ClassCastException. A missing key leaves the field null.
            extras = (String)bundle.get("extras");
            body = (String)bundle.get("body");
		}
        this.requestPermissions();
    }


/**
 * 启动权限请求
 */
    public final void requestPermissions() {
        {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    task.getResult().getToken();
                } else {
                    task.getException();
                }
            });
        }
        PermissionRequest permissionRequest = new PermissionRequest(this);
        permissionRequest
            .permissions(
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .callback(result -> this.onPermissionResult(result));
    }

    private void onPermissionResult(PermissionResult result) {
        // Posting to the main looper makes the activity start run on the UI thread, whatever
        // thread delivers the callback. The permission result itself is not inspected.
        new Handler(this.getMainLooper()).post(new Runnable(){
            @Override
            public void run(){
                onPermissionGranted(SplashActivity.this);
            }
        });
    }

    public static void onPermissionGranted(SplashActivity self) {
        self.startMainActivity();
    }

    public final void startMainActivity() {
        // Both values are needed. With either one missing, MainActivity gets a plain intent, and
        // its sendPushMessage then sends null body and extras.
        if(this.extras != null && this.body != null) {
            Intent intent = new Intent(this, MainActivity.class);
    		intent.putExtra("body", this.body);
    		intent.putExtra("extras", this.extras);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
