/*
 * Opens the subject page in WebActivity, and unlike the other detail screens its start passes a
 * title, which WebActivity shows instead of the screen label.
 */
package com.quadavex.media.ui.activity;

import android.content.Context;
import android.content.Intent;

/** The server's subject page for the "contentid" extra. */
public class SubjectActivity extends WebActivity {

    public static void start(Context context, int id, String title, String cover) {
        context.startActivity(new Intent(context, SubjectActivity.class).putExtra("title", title).putExtra("contentid", id));
    }

    @Override
    protected String getPageUrl() {
        // For id 7 this loads the API base followed by /page/subject?id=7.
        return serverPage("/page/subject");
    }
}
