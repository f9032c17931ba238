/*
 * Web view built on WVJBWebView that records the Y of each touch-down, readable through
 * getFocusHeight, without changing how touches are intercepted.
 */
package cn.valrovex.srs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CustomWebView extends WVJBWebView {
    /**
     * Stays 0 until the first press; it is public, so it can also be read directly.
     */
    public float focusHeight=0;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getFocusHeight() {
        return focusHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the press updates it, so moves and releases keep the Y where the touch began.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focusHeight = event.getY();//记录当前触摸的Y坐标
        }
        return super.onInterceptTouchEvent(event);
    }
}
