/*
 * Robolectric tests that drive JsBridge through a started MainActivity. Each test sends a message
 * with a callback id via Page and then reads the answer, or the last evaluated script, from the
 * WebView. They cover opening a page, app info from stored preferences, payment and sharing both
 * answering sent false, and unknown or missing handlers getting no answer.
 */
package cn.valrovex.srs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.valrovex.srs.activity.MainActivity;
import cn.valrovex.srs.activity.WebpageActivity;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;

    @Before
    public void openTheMainPage() {
        // setup takes the activity through create, start and resume, so its WebView and bridge are
        // ready before each test.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void openWebpageStartsTheViewerWithTheUrl() throws Exception {
        Page.send(main.webView, "{\"handler\":\"openWebpage\",\"data\":{\"url\":\"https://app.example/help\"}}", "1");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebpageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://app.example/help", started.getStringExtra("url"));
    }

    @Test
    public void getAppInfoAnswersTheStoredVersionAndToken() throws Exception {
        // The version "1.0.0" is expected to be stored already by start-up, and the token is
        // written here so the answer can carry it back.
        PrefsHelper.getInstance(main).put("jpushRegistrationId", "token-2");
        Page.send(main.webView, "{\"handler\":\"getAppInfo\"}", "2");
        JSONObject answer = Page.answer(main.webView, "2");
        assertEquals("1.0.0", answer.getString("version"));
        assertEquals("token-2", answer.getString("jpushRegistrationId"));
    }

    @Test
    public void wxPayAnswersThatWeChatDidNotTakeIt() throws Exception {
        Page.send(main.webView, "{\"handler\":\"wxPay\",\"data\":{\"appId\":\"wx1\",\"partnerId\":\"p\",\"prepayId\":\"pp\","
            + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\"}}", "4");
        // wxPay answers on the calling thread, so the answer can be read straight away, with no
        // wait.
        assertEquals(Boolean.FALSE, Page.answer(main.webView, "4").getBoolean("sent"));
    }

    @Test
    public void wxShareFetchesItsImagesAndAnswersThatWeChatDidNotTakeIt() throws Exception {
        List<String> fetched = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port. The handler records each requested path and
        // serves the same three bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Page.send(main.webView, "{\"handler\":\"wxShare\",\"data\":{\"isText\":false,\"mediaObjectType\":\"image\","
                + "\"scene\":\"timeline\",\"title\":\"t\",\"thumbUrl\":\"" + base + "/thumb.png\","
                + "\"mediaObject\":{\"imageUrl\":\"" + base + "/image.png\"}}}", "5");
            // wxShare answers from its own thread, so the test polls for the answer before reading
            // it.
            awaitAnswer("5");
            assertEquals(Boolean.FALSE, Page.answer(main.webView, "5").getBoolean("sent"));
            // The media image is fetched before the thumbnail, so the recorded order is fixed.
            assertEquals(List.of("/image.png", "/thumb.png"), fetched);

            // A text share with no thumbUrl downloads nothing and still answers sent false.
            Page.send(main.webView, "{\"handler\":\"wxShare\",\"data\":{\"isText\":true,\"text\":\"hi\",\"scene\":\"session\"}}", "6");
            awaitAnswer("6");
            assertEquals(Boolean.FALSE, Page.answer(main.webView, "6").getBoolean("sent"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnknownHandlerGetsNoAnswer() throws Exception {
        String before = Page.lastScript(main.webView);
        Page.send(main.webView, "{\"handler\":\"noSuchHandler\"}", "8");
        // This message has no handler key at all, and like the unknown handler above it leaves the
        // last script unchanged.
        Page.send(main.webView, "{\"data\":{}}", "9");
        assertEquals(before, Page.lastScript(main.webView));
    }

    private void awaitAnswer(String callbackId) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, which is about five seconds, and idles the main
        // looper each round so posted work runs. On timeout it simply returns, and the assertions
        // that follow report the missing answer.
        for(int i = 0; i < 250 && ! Page.lastScript(main.webView).contains("\"responseId\":\"" + callbackId + "\""); i ++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
