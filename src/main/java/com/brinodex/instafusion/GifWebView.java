/*
 * A WebView subclass with the three standard View constructors, each passing straight to WebView,
 * so it can be created in code or inflated from XML with attributes and a style.
 */
package com.brinodex.instafusion;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView a tutorial page shows its animation in.
 */
public class GifWebView extends WebView {

    public GifWebView(Context context) {
        super(context);
    }

    public GifWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
