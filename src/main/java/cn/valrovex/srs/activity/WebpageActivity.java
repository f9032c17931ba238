/*
 * Shows one web page, passed in the "url" extra, in a plain WebView, with the page title in a
 * header text and a progress bar while loading. The URL is loaded only when it parses with an http
 * or https scheme; anything else leaves the view blank. Fullscreen custom views replace the
 * WebView inside the layout, and a file chooser result comes back through onActivityResult to the
 * pending WebView callback. The close control and the back key both finish the activity.
 */
package cn.valrovex.srs.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsalor.my.tsutayabooks.android.R;

import unnamed.WebUtil;

public class WebpageActivity extends BaseActivity {
/**
 * 约束
 */
    @BindView(R.id.webView)                      public WebView webView;
    @BindView(R.id.tv_title)                     public TextView tvTitle;
    @BindView(R.id.progressbar)                  public ProgressBar progressbar;
    @BindView(R.id.layout)                       public LinearLayout layout;
    /**
     * Read from the intent's "url" extra. It may be null, which isWebUrl rejects.
     */
    public String url;
    /**
     * Pending chooser callbacks. Whichever is set is answered once and then cleared.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbackArray;


/**
 * onCreate、onStart、onResume、onNewIntent、onPause、onStop、onDestroy
 */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_webpage);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Called only on Android M and later, where runtime permissions exist.
            WebUtil.requestPermissions(WebpageActivity.this);
        }
        // Binding must come before initWebView, which uses the bound fields.
        ButterKnife.bind(this);
        this.url = getIntent().getStringExtra("url");
        this.initWebView();
    }

    @Override
    public void onDestroy() {
        if(webView != null) {
            // Loading an empty page stops the current content before teardown. Nulling the field
            // makes the guard skip a second pass.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            // destroy runs only after the view has been removed from its parent, because WebView
            // must leave the view system first.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


/**
 * WebView初始化
 */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebView() {
        // The title starts empty and is replaced by onReceivedTitle once the page supplies one.
        tvTitle.setText("");
        progressbar.setProgress(0);
    //设置ChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            public View customView;
            public CustomViewCallback customViewCallback;

            @Override
            public void onHideCustomView() {
                // 隐藏webView相关声明
                webView.setVisibility(View.VISIBLE);
                // The WebView is shown again before the null check, so it reappears even when no
                // custom view is active.
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                layout.removeView(customView);
                // Tells the WebView the custom view is gone. Clearing the field allows the next
                // one to be shown.
                customViewCallback.onCustomViewHidden();
                customView = null;
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);

                // At 100 the bar hides. Any other value, such as 40, shows the bar at that level.
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page whose document title is "Help" puts "Help" in the header.
                tvTitle.setText(title);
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

                // The custom view is added to the layout, and the WebView stays hidden until
                // onHideCustomView.
                layout.addView(view);
                customViewCallback = callback;
                webView.setVisibility(View.GONE);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Kept until onActivityResult delivers the pick. Returning true tells the WebView
                // that this callback will be answered.
                uploadCallbackArray = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    WebUtil.openChooser(WebpageActivity.this, fileChooserParams);
                } else {
                    WebUtil.openLegacyChooser(WebpageActivity.this);
                }
                return true;
            }
        });

    //设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // The default returns false, so the WebView loads clicked links itself inside this
            // page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理webView中的链接
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    //设置WebView存储、安全策略等
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setTextZoom(100);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        settings.setLoadsImagesAutomatically(true);

        // Only http(s) URLs are loaded. Otherwise the view stays empty under the cleared title.
        if(isWebUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private static boolean isWebUrl(String url) {
        if(url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public final void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Answers only the array callback, and only for the chooser request code.
        if(requestCode != WebUtil.REQUEST_FILE_CHOOSER || uploadCallbackArray == null) {
            return;
        }
        Uri[] results = null;
        if(resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // A multi-select result arrives as ClipData with one Uri per item, so two picked files
            // give a two-element array.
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
        // A cancelled pick passes null, which still completes the WebView's request. Clearing the
        // field means the callback is answered only once.
        uploadCallbackArray.onReceiveValue(results);
        uploadCallbackArray = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super forwards the result to any BaseActivity listener first.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == WebUtil.REQUEST_FILE_CHOOSER) {
            if(uploadCallback != null || uploadCallbackArray != null) {
                // Null for a cancel or a missing intent, otherwise the single picked Uri, which
                // only the one-Uri callback uses.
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
 * 事件侦听
 */
    @OnClick
    public void onClick() {
        // Bound by ButterKnife as a click handler, and closes the page.
        finish();
    }

    /**
     * Back closes the activity directly rather than stepping back through the WebView's history.
     */
    @Override public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
