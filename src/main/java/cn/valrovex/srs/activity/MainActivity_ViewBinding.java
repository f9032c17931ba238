/*
 * Binds MainActivity's views by id from the inflated layout and wires the splash image's click to
 * onViewClicked. Each lookup throws an exception naming the field when the id is missing or has
 * the wrong type, so the layout must contain all five views before any field is used.
 */
package cn.valrovex.srs.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.valrovex.srs.view.CustomWebView;

import com.welsalor.my.tsutayabooks.android.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        View view;
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", CustomWebView.class);
        // The splash view is looked up once and serves as both the field and the click target.
        view = Utils.findRequiredView(source, R.id.iv_splash, "field 'ivSplash' and method 'onViewClicked'");
        target.ivSplash = Utils.castView(view, R.id.iv_splash, "field 'ivSplash'", ImageView.class);
        // The debouncing listener drops rapid repeated clicks, so one tap triggers a single
        // reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onViewClicked();
            }
        });
        target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
        target.tvReload = Utils.findRequiredViewAsType(source, R.id.tv_reload, "field 'tvReload'", TextView.class);
    }

    /**
     * The binding keeps no references of its own, so there is nothing to clear.
     */
    @Override
    public void unbind() {
    }
}
