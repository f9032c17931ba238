package cn.valrovex.srs;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The page's side of the bridge in tests.
 */
final class Page {
    /**
     * Posts data to the "default" handler through the bridge view's JavaScript interface.
     */
    static void send(WebView view, String data, String callbackId) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(WVJBWebView.INTERFACE_NAME);
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        // The bridge object's class need not be public; without this, invoke can throw
        // IllegalAccessException.
        post.setAccessible(true);
        // data goes in unquoted, so it must already be JSON; callbackId must hold no quote or
        // backslash.
        post.invoke(bridge, "{\"handlerName\":\"default\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}");
    }

    /**
     * The answer that the page got last, if it answers the message with this callback id.
     */
    static JSONObject answer(WebView view, String callbackId) {
        String script = lastScript(view);
        String prefix = "window.WVJBBridge && window.WVJBBridge.receive(";
        // Strips the receive( prefix and the trailing ");", so the last script must be a bridge
        // message.
        JSONObject message = JSON.parseObject(script.substring(prefix.length(), script.length() - 2));
        return callbackId.equals(message.getString("responseId")) ? JSON.parseObject(message.getString("responseData")) : null;
    }

    static String lastScript(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }
}
