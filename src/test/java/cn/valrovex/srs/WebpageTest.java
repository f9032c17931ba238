/*
 * Opens WebpageActivity with a "url" extra and checks which schemes it loads. It also checks that
 * the chrome client fills the title and progress bar, and that the back icon and back key close
 * the activity. The chrome client is then called directly, as the web view would call it, to check
 * the file chooser and full-screen video.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import cn.valrovex.srs.activity.WebpageActivity;

import com.welsalor.my.tsutayabooks.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebpageTest {
    private static WebpageActivity open(String url) {
        Intent intent = new Intent().putExtra("url", url);
        return Robolectric.buildActivity(WebpageActivity.class, intent).setup().get();
    }

    @Test
    public void aWebUrlLoadsWithItsTitleAndTheBackIconAndKeyCloseIt() {
        WebpageActivity page = open("https://app.example/help");
        assertEquals("https://app.example/help", shadowOf(page.webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        chrome.onReceivedTitle(page.webView, "Help");
        assertEquals("Help", page.tvTitle.getText().toString());
        chrome.onProgressChanged(page.webView, 60);
        assertEquals(60, page.progressbar.getProgress());
        page.findViewById(R.id.ivLeft).performClick();
        assertTrue(page.isFinishing());

        WebpageActivity other = open("http://app.example/news");
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void anotherSchemeOrNoneLoadsNothing() {
        // A javascript: URL and a missing extra both leave nothing loaded.
        assertNull(shadowOf(open("javascript:alert(1)").webView).getLastLoadedUrl());
        assertNull(shadowOf(open(null).webView).getLastLoadedUrl());
    }

    @Test
    public void theFileChooserAnswersOnceAndFullScreenVideoReplacesThePage() {
        WebpageActivity page = open("https://app.example/form");
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        int[] calls = new int[1];
        chrome.onShowFileChooser(page.webView, uris -> { chosen[0] = uris; calls[0]++; }, new MainPageTest.ChooserParams());
        // 101 is the request code that the chooser result has to come back under.
        assertEquals(101, shadowOf(page).getNextStartedActivityForResult().requestCode);
        // The cancel answers the chooser with null, and the OK result after it must not reach the
        // callback again, so the count stays at 1.
        page.onActivityResult(101, Activity.RESULT_CANCELED, null);
        page.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/a")));
        assertEquals(1, calls[0]);
        assertNull(chosen[0]);

        View video = new FrameLayout(page);
        int[] refused = new int[1];
        chrome.onShowCustomView(video, () -> { });
        // While one custom view is shown, a second one is refused: its hide callback is called
        // once.
        chrome.onShowCustomView(new FrameLayout(page), () -> refused[0]++);
        assertEquals(1, refused[0]);
        assertEquals(View.GONE, page.webView.getVisibility());
        chrome.onHideCustomView();
        // Hiding the custom view takes the video out of its parent and shows the web view again.
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, page.webView.getVisibility());
    }
}
