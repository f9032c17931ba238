package cn.valrovex.srs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a device does, playing the host's part: the application is created first,
 * Firebase's provider is set up, the launcher activity is started as the home screen starts it,
 * the permission dialog is answered with allow, and each activity that gets started is followed.
 * It prints what opened. Not a test: `mvn test` leaves it out; run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Set up before the first activity, as on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The manifest must declare a launcher activity; without one this throws.
        ActivityInfo launcher = app.getPackageManager().resolveActivity(home, 0).activityInfo;
        Activity activity = open(home.setClassName(launcher.packageName, launcher.name));
        while(activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if(request != null) {
                System.out.println("permission dialog: allow " + String.join(", ", request.requestedPermissions));
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // new int[n] is all zeros, and 0 is PERMISSION_GRANTED; the grant above keeps
                // checkSelfPermission in agreement.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
            // Lets work posted by the activity, such as starting the next one, run.
            shadowOf(Looper.getMainLooper()).idle();
            // The system's own intents, such as the permission dialog's, were answered above.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are skipped, since open needs a class name.
            while(next != null && next.getComponent() == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The walk ends when an activity starts no other.
            activity = next == null ? null : open(next);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Throws ClassCastException when the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The last loaded URL is null when the WebView has loaded nothing.
        System.out.println("opened: " + type.getName() + (webView == null ? "" : ", WebView at " + shadowOf(webView).getLastLoadedUrl()));
        return activity;
    }

    private static WebView findWebView(View view) {
        if(view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first; the first WebView found is returned.
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i ++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if(found != null) {
                return found;
            }
        }
        return null;
    }
}
