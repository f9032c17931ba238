/*
 * Robolectric tests of start-up and push handling. They check the version stored at start and
 * SplashActivity's permission request. They check how SplashActivity forwards push extras to
 * MainActivity, and the notification FirebaseReceiveService posts for each message. They also
 * check that a new push token is stored. Each test first registers Firebase's init provider, so
 * Firebase is set up before the service or activities are used.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.valrovex.srs.activity.MainActivity;
import cn.valrovex.srs.activity.SplashActivity;
import cn.valrovex.srs.app.FirebaseReceiveService;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    @Test
    public void startUpStoresTheVersion() {
        // The version written during start-up is read back through the same preferences file the
        // bridge uses.
        assertEquals("1.0.0", PrefsHelper.getInstance(app).get("version"));
    }

    @Test
    public void launchAsksForPermissionsAndPassesThePushFieldsOnEvenWhenOneIsDenied() {
        Intent push = new Intent(app, SplashActivity.class).putExtra("body", "hello").putExtra("extras", "{\"id\":7}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // All six permissions are asked for when none is granted; these are the six that the next
        // test grants in advance.
        assertEquals(6, request.requestedPermissions.length);
        // The array starts as zeros, and PERMISSION_GRANTED is 0. Setting index 0 to -1, which is
        // PERMISSION_DENIED, leaves five granted and one denied.
        int[] answers = new int[6];
        answers[0] = -1;
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        // Idling lets any start of MainActivity that was posted to the main looper run.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra("body"));
        // Only created, not resumed: the pushed body and extras must already have reached the page
        // as a pushMessage script by then.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).create().get();
        String script = Page.lastScript(main.webView);
        assertTrue(script, script.contains("\"handlerName\":\"pushMessage\"") && script.contains("hello") && script.contains("id"));
    }

    @Test
    public void launchWithGrantedPermissionsAndNoPushFieldsStartsMainActivityPlain() {
        // With all six granted up front, no dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent bodyOnly = new Intent(app, SplashActivity.class).putExtra("body", "hello");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, bodyOnly).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A body without "extras" is not forwarded, so MainActivity starts with no extras at all.
        assertNull(started.getExtras());
    }

    @Test
    public void aPushMessageShowsANotificationThatTheNextOneReplaces() {
        FirebaseReceiveService service = Robolectric.setupService(FirebaseReceiveService.class);
        service.onMessageReceived(message("Sale", "Half price today"));
        service.onMessageReceived(message("Order", "Your order has shipped"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages leave one notification, because the second replaces the first under id 1.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("123", notification.getChannelId());
        assertEquals("Order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order has shipped", notification.extras.getString(Notification.EXTRA_TEXT));

        Bundle dataOnly = new Bundle();
        dataOnly.putString("body", "Back in stock");
        // A data-only message carrying a "body" updates that same notification's text.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        notification = shadowOf(manager).getNotification(1);
        assertEquals("Back in stock", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewPushTokenIsStored() {
        Robolectric.setupService(FirebaseReceiveService.class).onNewToken("token-1");
        // The token is stored under jpushRegistrationId, the key getAppInfo reads back for the
        // page.
        assertEquals("token-1", PrefsHelper.getInstance(app).get("jpushRegistrationId"));
    }

    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        // These keys give the RemoteMessage a notification part with this title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }
}
