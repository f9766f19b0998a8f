package com.quadavex.media.ui.activity;

import android.content.Context;
import android.content.Intent;

/** The server's picture page for the "contentid" extra (title: the screen label). */
public class NewsPicActivity extends WebActivity {

    public static void start(Context context, int id, String cover) {
        context.startActivity(new Intent(context, NewsPicActivity.class).putExtra("contentid", id));
    }

    @Override
    protected String getPageUrl() {
        return serverPage("/page/pic");
    }
}
