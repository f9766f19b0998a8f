package com.quadavex.media.ui.activity;

import android.content.Context;

/** The server's exposure page for the "contentid" extra (title: the screen label). */
public class ExposureDetailActivity extends WebActivity {

    public static void start(Context context, int id) {
        context.startActivity(intent(context, ExposureDetailActivity.class).putExtra("contentid", id));
    }

    @Override
    protected String getPageUrl() {
        return serverPage("/page/exposure");
    }
}
