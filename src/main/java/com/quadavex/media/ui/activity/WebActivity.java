package com.quadavex.media.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.nortera.www.util.AppUtil;
import com.quadavex.media.R;
import com.ycbjie.webviewlib.X5WebView;

/**
 * A title (the "title" extra, else the screen label) and a web view of the "url" extra. The detail
 * screens extend it and show the server's page for their "contentid" extra.
 */
public class WebActivity extends Activity {

    public static void start(Context context, String url, String title, String cover) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("title", title)
                .putExtra("url", url));
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    /** The server's page at path for this screen's content id. */
    protected String serverPage(String path) {
        return AppUtil.getApiUrl(this) + path + "?id=" + getIntent().getIntExtra("contentid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title != null ? title : getTitle());
        findViewById(R.id.close).setOnClickListener(v -> finish());
        ((X5WebView) findViewById(R.id.webView)).loadUrl(getPageUrl());
    }
}
