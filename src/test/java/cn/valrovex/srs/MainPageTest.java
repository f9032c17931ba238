/*
 * Robolectric tests of MainActivity's WebView behaviour. They cover the start URL, registration in
 * ActivityRegistry, and lifecycle and key events reported to the page. They also cover the
 * progress bar, the splash and reload-prompt timing, the file chooser answering once, and
 * full-screen custom views. The last tests check which scripts and styles are served from assets
 * and that the WebView keeps the Y of the last touch-down.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.valrovex.srs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import unnamed.ActivityRegistry;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Loaded when the activity is created, and loaded again when the splash is tapped.
     */
    private static final String START_URL = "https://app.example/app/";

    @Test
    public void thePageHearsTheLifecycleAndKeysAndALoadedMessageHidesTheSplash() throws Exception {
        // The activity is built one lifecycle step at a time, so the script each step sends to the
        // page can be checked in turn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        assertEquals(START_URL, shadowOf(main.webView).getLastLoadedUrl());
        // The activity is already registered after create, and it is gone again after destroy.
        assertTrue(ActivityRegistry.getInstance().getActivities().contains(main));
        // start sends "resuming" and resume sends "resume"; later, pause sends "pausing" and stop
        // sends "pause".
        controller.start();
        assertHeard(main, "resuming");
        controller.resume();
        assertHeard(main, "resume");
        main.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertHeard(main, "menuButton");
        // The back key is both consumed, returning true, and reported to the page.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertHeard(main, "backButton");
        main.onKeyDown(KeyEvent.KEYCODE_SEARCH, null);
        assertHeard(main, "searchButton");

        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // Progress below 100 shows the bar with that value, and 100 hides it.
        chrome.onProgressChanged(main.webView, 40);
        assertEquals(View.VISIBLE, main.progressbar.getVisibility());
        assertEquals(40, main.progressbar.getProgress());
        chrome.onProgressChanged(main.webView, 100);
        assertEquals(View.GONE, main.progressbar.getVisibility());

        // The splash is forced visible first, so that hiding it can only come from the loaded
        // message.
        main.ivSplash.setVisibility(View.VISIBLE);
        Page.send(main.webView, "{\"handler\":\"loaded\"}", "7");
        // The loaded handler answers with an empty object.
        assertTrue(Page.answer(main.webView, "7").isEmpty());
        assertEquals(View.GONE, main.ivSplash.getVisibility());
        // Once loaded has arrived, ten seconds pass without the reload text appearing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, main.tvReload.getVisibility());

        controller.pause();
        assertHeard(main, "pausing");
        controller.stop();
        assertHeard(main, "pause");
        controller.destroy();
        assertFalse(ActivityRegistry.getInstance().getActivities().contains(main));
    }

    @Test
    public void withoutLoadedTheReloadTextShowsAfterTenSecondsAndTheSplashReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At nine seconds the reload text is still hidden, and at ten it shows, with the splash
        // enabled for a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, main.tvReload.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.tvReload.getVisibility());
        assertTrue(main.ivSplash.isEnabled());
        // Loading about:blank first means the start URL seen after the tap can only come from the
        // splash reload.
        main.webView.loadUrl("about:blank");
        main.ivSplash.performClick();
        assertEquals(START_URL, shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void theFileChooserAnswersThePageOnceAndACancelGivesNull() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Uri[][] chosen = new Uri[2][];
        // The counter counts callback calls and also picks the slot in chosen that each call
        // fills.
        int[] calls = new int[1];
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        chrome.onShowFileChooser(main.webView, uris -> { chosen[calls[0]++] = uris; }, new ChooserParams());
        // 101 is WebUtil.REQUEST_FILE_CHOOSER, the code MainActivity's onActivityResult answers
        // under.
        assertEquals(101, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://files/photo.jpg");
        main.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(file));
        // The second result finds no pending callback, so the page is answered once.
        main.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, calls[0]);
        assertEquals(file, chosen[0][0]);

        chrome.onShowFileChooser(main.webView, uris -> { chosen[calls[0]++] = uris; }, new ChooserParams());
        // A cancel with no data answers the page with null.
        main.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(chosen[1]);
    }

    @Test
    public void aFullScreenViewReplacesTheWebViewAndASecondOneIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        View video = new FrameLayout(main);
        // Counts how many times each custom view's hide callback runs.
        int[] hidden = new int[2];
        chrome.onShowCustomView(video, () -> hidden[0]++);
        // The custom view goes into the activity's layout and the WebView is hidden.
        assertSame(main.layout, video.getParent());
        assertEquals(View.GONE, main.webView.getVisibility());
        // A second view is refused at once through its own callback, and the first view stays
        // shown.
        chrome.onShowCustomView(new FrameLayout(main), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertEquals(0, hidden[0]);
        // Hiding runs the first view's callback, detaches the view and shows the WebView again.
        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, main.webView.getVisibility());
    }

    @Test
    public void precachedScriptsAndStylesComeFromAssetsAndOthersFromTheNetwork() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewClient client = shadowOf(main.webView).getWebViewClient();
        // app.css exists in the assets, so it is served locally as text/css. missing.js does not
        // exist and the png is not a script or style, so both return null and load from the
        // network.
        WebResourceResponse hit = client.shouldInterceptRequest(main.webView, request("https://app.example/static/app.css"));
        assertEquals("text/css", hit.getMimeType());
        assertTrue(new String(hit.getData().readAllBytes(), "UTF-8").contains("body"));
        assertNull(client.shouldInterceptRequest(main.webView, request("https://app.example/static/missing.js")));
        assertNull(client.shouldInterceptRequest(main.webView, request("https://app.example/logo.png")));
    }

    @Test
    public void theWebViewKeepsTheYOfTheLastTouchDown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // Down at y 240, then a move to 400; the recorded height stays at the touch-down value.
        main.webView.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 240, 0));
        main.webView.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertEquals(240f, main.webView.getFocusHeight(), 0.01f);
    }

    private static void assertHeard(MainActivity main, String handlerName) {
        String script = Page.lastScript(main.webView);
        assertNotNull(script);
        // Matches the exact {"handlerName":"..."} substring, so a payload carrying extra fields
        // would not match.
        assertTrue(script, script.contains("{\"handlerName\":\"" + handlerName + "\"}"));
    }

    /**
     * Only the URL varies; the other fields describe a plain GET sub-resource request.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * The WebView's file chooser parameters, as the platform hands them in.
     */
    static class ChooserParams extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        /**
         * openChooser starts this image GET_CONTENT intent with request code 101.
         */
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
