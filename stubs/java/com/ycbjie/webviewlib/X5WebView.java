package com.ycbjie.webviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

/** Stand-in for ycbjie's X5WebView: links open inside the view (so back walks history). */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }
}
