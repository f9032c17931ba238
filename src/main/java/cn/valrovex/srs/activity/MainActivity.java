/*
 * Hosts the app's web front end in a bridge-enabled WebView and drives it from native events. A
 * splash image covers the page until the page's script sends a bridge message whose handler is
 * "loaded". If that has not happened 10 seconds after initWebView, a reload text appears and
 * tapping the splash reloads the start URL. Lifecycle changes, hardware keys and push payloads
 * from the launch intent reach the page through named bridge handlers. File inputs open a chooser
 * whose result returns through onActivityResult to the pending WebView callback, and requested .js
 * and .css files are served from bundled assets when a copy exists.
 */
package cn.valrovex.srs.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valrovex.srs.view.CustomWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welsalor.my.tsutayabooks.android.R;

import java.io.InputStream;

import unnamed.JsBridge;
import unnamed.WebUtil;
import unnamed.WindowUtil;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MainActivity extends BaseActivity {
/**
 * 约束
 */
    @BindView(R.id.tv_reload)                    public TextView tvReload;
    @BindView(R.id.progressbar)                  public ProgressBar progressbar;
    @BindView(R.id.layout)                       public RelativeLayout layout;
    @BindView(R.id.iv_splash)                    public ImageView ivSplash;
    @BindView(R.id.webView)                      public CustomWebView webView;
    /**
     * Created on the first bridge message and reused for all later ones.
     */
    public JsBridge bridge = null;
    /**
     * Set once the page reports "loaded". The delayed reload check reads it, so after that the
     * reload text is never shown.
     */
    public boolean loaded = false;
    /**
     * Pending chooser callbacks. Whichever is set is answered once and then cleared, so a result
     * with nothing pending is ignored.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbackArray;


/**
 * onCreate、onStart、onResume、onNewIntent、onPause、onStop、onDestroy
 */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent=getIntent();
        setContentView(R.layout.activity_main);
        WindowUtil.setupWindow(this);
        WindowUtil.setLightStatusBar(this, true);
        // Binding has to come before any use of the annotated views, including the push forwarding
        // and WebView setup that follow.
        ButterKnife.bind(this);
        // Passes the launch intent's body and extras to the page through the "pushMessage"
        // handler. This needs webView to be bound already.
        this.sendPushMessage(intent);
        WebUtil.setupWebView(this, webView);
        this.initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle changes reach the page as bridge handlers: onStart sends "resuming", onResume
        // "resume", onPause "pausing" and onStop "pause".
        webView.callHandler("resuming");
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.callHandler("pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.callHandler("resume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent so later getIntent calls see it. Nothing is sent to the
        // page from here.
        this.setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.callHandler("pausing");
    }

    @Override
    public void onDestroy() {
        if(webView != null) {
            // Loading an empty page first stops the current content before teardown. All of this
            // runs before super.onDestroy, and nulling the field makes the guard skip a second
            // pass.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // destroy runs only after the view has been removed from its parent, because WebView
            // must leave the view system before it is destroyed.
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }


/**
 * 显示重刷新按钮
 */
    private void showReloadButton() {
        // Called by the 10-second timer. It does nothing if the page has already reported
        // "loaded". Enabling the splash lets a tap on it reach onViewClicked and reload the start
        // URL.
        if(! loaded) {
            tvReload.setVisibility(View.VISIBLE);
            ivSplash.setEnabled(true);
        }
    }


/**
 * 处理Bridge请求
 */
    private void handleBridgeMessage(Object data, WVJBWebView.WVJBResponseCallback callback) {
        if(bridge == null) {
            bridge = new JsBridge(this);
        }
        // Every message goes to the bridge first. The JSON is then parsed again here only to watch
        // for the "loaded" handler, and a message without a "handler" field returns after the
        // bridge has seen it.
        bridge.handleMessage(data.toString(), callback);
        JSONObject json = JSON.parseObject(data.toString());
        String handler = json.getString("handler");
        if(handler == null) {
            return;
        }
        // For {"handler":"loaded"}, the flag is set, the page gets an empty JSON object "{}" as
        // its answer, and both the splash and the reload text are hidden.
        if(handler.equals("loaded")) {
            loaded = true;
            bridge.respond((new JSONObject()).toJSONString(), callback);
            ivSplash.setVisibility(View.GONE);
            tvReload.setVisibility(View.GONE);
        }
    }


/**
 * 发送推送消息给WebView
 */
    public final void sendPushMessage(Intent intent) {
        if(intent != null) {
            // Either value is null when the intent lacks that extra. SplashActivity adds them only
            // when both are present.
            String extras = intent.getStringExtra("extras");
            String body = intent.getStringExtra("body");
            JSONObject object = new JSONObject();
            object.put("body", body);
            object.put("extras", extras);
            webView.callHandler("pushMessage", object.toJSONString());
        }
    }


/**
 * WebView初始化
 */
    public final void initWebView() {
        // The splash starts disabled, so taps do nothing until the reload timer finds the page
        // still not loaded.
        ivSplash.setEnabled(false);
        progressbar.setProgress(0);
        tvReload.setVisibility(View.GONE);

    //发送10秒延迟消息，显示重刷新按钮
        new Handler().postDelayed(() -> this.showReloadButton(), 10 * 1000);


    //仅在可调试的构建中开启调试
        try {
            // The debuggable flag is a single bit in ApplicationInfo.flags. The mask is non-zero
            // only when the build sets that bit, so release builds pass false.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    //设置ChromeClient
        webView.disableJavascriptAlertBoxSafetyTimeout(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public View customView;
            public CustomViewCallback customViewCallback;

            @Override
            public void onHideCustomView() {
                // 隐藏webView相关声明
                webView.setVisibility(View.VISIBLE);
                // Visibility is restored before the null check, so the WebView reappears even when
                // no custom view is showing.
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                layout.removeView(customView);
                // The callback tells the WebView that the custom view is gone. Clearing the field
                // lets the next onShowCustomView proceed.
                customViewCallback.onCustomViewHidden();
                customView = null;
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);

                // Progress runs from 0 to 100. At 100 the bar hides, and any other value, such as
                // 40, shows the bar at that level.
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(progress);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                //初始化声明
                if (customView != null) {
                    // A second request while a custom view is already showing is refused at once
                    // by reporting it hidden.
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;

                // The custom view, for example fullscreen video, is added to the layout, and the
                // WebView stays hidden until onHideCustomView.
                layout.addView(view);
                customViewCallback = callback;
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult delivers the chooser result.
                // Returning true tells the WebView that this callback will be answered.
                uploadCallbackArray = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    WebUtil.openChooser(MainActivity.this, fileChooserParams);
                } else {
                    WebUtil.openLegacyChooser(MainActivity.this);
                }
                return true;
            }
        });

    //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // showSplash is static, so the splash appears only on the first page start in the
                // process. Later starts skip it, including those in new MainActivity instances.
                if (MainActivity.this.getShowSplash()) {
                    ivSplash.setVisibility(View.VISIBLE);
                    MainActivity.this.setShowSplash(false);
                }
            }

            // Returning true marks every link navigation as handled, so the WebView never loads a
            // clicked link by itself. Pages change only through loadUrl calls.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理webView中的链接
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(webView, request, response);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only the last path segment is used. For a path ending in /static/app.js with a
                // query string, the name is app.js, which is looked up as the asset
                // WebPrecache/app.js with MIME application/javascript. Directories and queries are
                // ignored, so files with the same name under different paths map to one asset.
                String filename = request.getUrl().getLastPathSegment();
                if(filename != null && (filename.endsWith(".js") || filename.endsWith(".css"))) {
                    try {
                        //优先命中WebPrecache下的js/css
                        String mime = null;
                        if(filename.endsWith(".js")) {
                            mime = "application/javascript";
                        }
                        if(filename.endsWith(".css")) {
                            mime = "text/css";
                        }
                        // When no such asset exists, open throws, the exception is swallowed, and
                        // the request falls through to the default network load.
                        InputStream fileInputStream = MainActivity.this.getAssets().open("WebPrecache/" + filename);
                        return new WebResourceResponse(mime, "UTF-8", fileInputStream);
                    } catch (Exception e) {

                    }
                }

                return super.shouldInterceptRequest(view, request);
            }
        });

    //设置WebView存储、安全策略等
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // A fixed text zoom of 100 keeps page text at its CSS size regardless of the system font
        // scale.
        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setLoadsImagesAutomatically(true);

    //注册Bridge默认接口供接收非指定handler消息
        webView.registerHandler("default", (data, jsCallback) -> handleBridgeMessage(data, jsCallback));
        webView.loadUrl("https://app.example/app/");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public final void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Answers only the array callback, and only for the chooser request code. With nothing
        // pending it returns without doing anything.
        if(requestCode != WebUtil.REQUEST_FILE_CHOOSER || uploadCallbackArray == null) {
            return;
        }
        Uri[] results = null;
        if(resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // A multi-select result arrives as ClipData with one Uri per item, so three picked
            // files give a three-element array.
            if(clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for(int i = 0; i < clipData.getItemCount(); i ++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // When a data string is present, it replaces the ClipData array with that single Uri.
            if(dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // A cancelled or empty pick passes null, which still completes the WebView's request.
        // Clearing the field means the callback is answered only once.
        uploadCallbackArray.onReceiveValue(results);
        uploadCallbackArray = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super forwards the result to any BaseActivity listener before the chooser handling runs.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == WebUtil.REQUEST_FILE_CHOOSER) {
            if(uploadCallback != null || uploadCallbackArray != null) {
                // Null for a cancel or a missing intent, otherwise the single picked Uri. Only the
                // one-Uri callback uses it.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                // The single-Uri callback is served only when no array callback is pending.
                // Otherwise the full intent goes to onFileChooserResult.
                if (uploadCallbackArray == null) {
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                    return;
                }

                onFileChooserResult(requestCode, resultCode, data);
            }
        }
    }


/**
 * 启动屏幕?
 */
    public static boolean showSplash = true;

    public static boolean getShowSplash() {
        return showSplash;
    }

    public static boolean setShowSplash(boolean b) {
        // Returns the value just assigned.
        return showSplash = b;
    }


/**
 * 事件侦听
 */
    @OnClick(R.id.iv_splash)
    public void onViewClicked() {
        // Reloads the start URL. A tap gets here only while the splash is enabled, which
        // initWebView turns off and the reload timer turns back on.
        webView.loadUrl("https://app.example/app/");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu, back and search are reported to the page as "menuButton", "backButton" and
        // "searchButton". Back is consumed after notifying the page, so the activity does not
        // close on back by itself. Search returns whatever onSearchRequested reports, and other
        // keys take the default path.
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU:
                webView.callHandler("menuButton");
                super.openOptionsMenu();
                return true;
            case KeyEvent.KEYCODE_BACK:
                webView.callHandler("backButton");
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                webView.callHandler("searchButton");
                return super.onSearchRequested();
        }
        return super.onKeyDown(keyCode, event);
    }
}
