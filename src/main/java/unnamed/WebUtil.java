package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView helpers shared by MainActivity and WebpageActivity. The file choosers answer in the
 * activity's onActivityResult under request code 101.
 */
public class WebUtil {
    /**
     * MainActivity and WebpageActivity tell the file chooser's result by this code; JsBridge's
     * scan uses 102.
     */
    public static final int REQUEST_FILE_CHOOSER = 101;
    public static final int REQUEST_PERMISSIONS = 100;

    /**
     * Turns cookies on for the WebView, third-party ones included.
     */
    public static void setupWebView(Activity activity, WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    public static void openChooser(Activity activity, WebChromeClient.FileChooserParams params) {
        // createIntent follows the page's accept types.
        activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
    }

    public static void openLegacyChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type, but only files that can be opened as a stream.
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
    }

    /**
     * Asks for the permissions that a page's uploads need, those not yet granted.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        // Only the camera and reading storage are asked for here.
        for(String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // No dialog when both are granted; otherwise the answer comes to the activity's
        // onRequestPermissionsResult under code 100.
        if(! missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
