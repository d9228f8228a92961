package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for Tencent X5's WebView. The X5 engine is a renderer that is not here, so this is the
 * system android.webkit.WebView (whose Robolectric shadow records what it loads and runs).
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
