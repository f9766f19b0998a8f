/*
 * Builds a web view in code, without a layout, and loads /page/paper under the configured API
 * base; getWebView hands that view to callers.
 */
package com.quadavex.media.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortera.www.util.AppUtil;
import com.ycbjie.webviewlib.X5WebView;

/** The paper page of the server, in a web view. */
public class PaperFragment extends Fragment {

    /**
     * This view is replaced on every onCreateView and is null until the first one, so getWebView
     * returns the current view or null.
     */
    private X5WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new X5WebView(inflater.getContext());
        webView.loadUrl(AppUtil.getApiUrl(inflater.getContext()) + "/page/paper");
        return webView;
    }

    public X5WebView getWebView() {
        return webView;
    }
}
