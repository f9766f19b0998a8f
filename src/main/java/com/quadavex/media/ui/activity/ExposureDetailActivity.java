package com.quadavex.media.ui.activity;

import android.content.Context;
import android.content.Intent;

/** The server's exposure page for the "contentid" extra (title: the screen label). */
public class ExposureDetailActivity extends WebActivity {

    public static void start(Context context, int id) {
        context.startActivity(new Intent(context, ExposureDetailActivity.class).putExtra("contentid", id));
    }

    @Override
    protected String getPageUrl() {
        return serverPage("/page/exposure");
    }
}
