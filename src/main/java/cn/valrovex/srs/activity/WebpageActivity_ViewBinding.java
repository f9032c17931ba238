/*
 * Connects a WebpageActivity to its views. The constructor looks up four required views in the
 * source view and assigns them to the activity's fields. It then attaches a debounced click
 * listener to ivLeft that calls the activity's onClick. Butterknife's Utils throws if a required
 * id is missing or its view has the wrong type.
 */
package cn.valrovex.srs.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welsalor.my.tsutayabooks.android.R;

public class WebpageActivity_ViewBinding implements Unbinder {

    public WebpageActivity_ViewBinding(final WebpageActivity target, View source) {
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    /**
     * Nothing is released here, so the activity's view fields keep their references after unbind.
     */
    @Override
    public void unbind() {
    }
}
