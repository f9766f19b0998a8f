package com.quadavex.media.ui.activity;

import android.content.Context;
import android.content.Intent;

/** The server's news page for the "contentid" extra (title: the screen label). */
public class NewsDetailActivity extends WebActivity {

    public static void start(Context context, int id, String cover) {
        context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("contentid", id));
    }

    @Override
    protected String getPageUrl() {
        return serverPage("/page/news");
    }
}
