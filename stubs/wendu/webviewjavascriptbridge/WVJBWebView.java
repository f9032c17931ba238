package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WebViewJavascriptBridge library's WVJBWebView, which no registry here serves:
 * a WebView that carries messages between the page and native handlers, with only the members
 * that this app uses.
 *
 * The page posts a message through window.WVJBInterface.postMessage(json), where json is
 * {"handlerName": name, "data": data, "callbackId": id}. The message is run on the main thread by
 * the handler registered under that name, or by the "default" handler when none is. The handler's
 * answer goes back to the page as window.WVJBBridge.receive({"responseId": id, "responseData":
 * answer}); callHandler sends window.WVJBBridge.receive({"handlerName": name, "data": data}).
 */
public class WVJBWebView extends WebView {
    public static final String INTERFACE_NAME = "WVJBInterface";

    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    public interface WVJBHandler {
        void handle(Object data, WVJBResponseCallback callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                runOnMain(() -> dispatch(message));
            }
        }, INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    public void callHandler(String handlerName, Object data) {
        send("handlerName", handlerName, "data", data);
    }

    /**
     * This bridge sets no time limit on the page's alert boxes, so there is none to switch off.
     */
    public void disableJavascriptAlertBoxSafetyTimeout(boolean disable) {
    }

    private void dispatch(String text) {
        final JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        WVJBHandler handler = handlers.get(message.optString("handlerName"));
        if(handler == null) {
            handler = handlers.get("default");
        }
        if(handler == null) {
            return;
        }
        Object callbackId = message.opt("callbackId");
        handler.handle(message.opt("data"), answer -> {
            if(callbackId != null) {
                send("responseId", callbackId, "responseData", answer);
            }
        });
    }

    /**
     * Hands the page {key: name, valueKey: value}, leaving out a null value.
     */
    private void send(String key, Object name, String valueKey, Object value) {
        JSONObject message = new JSONObject();
        try {
            message.put(key, name);
            message.putOpt(valueKey, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String script = "window.WVJBBridge && window.WVJBBridge.receive(" + message + ");";
        runOnMain(() -> evaluateJavascript(script, null));
    }

    private void runOnMain(Runnable task) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
