package com.nortera.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadavex.media.ui.activity.NewsDetailActivity;
import com.quadavex.media.ui.activity.NewsPicActivity;
import com.quadavex.media.ui.activity.SubjectActivity;
import com.quadavex.media.ui.activity.VideoDetailActivity;

/** Logs screen actions and opens the detail screen of a content model. */
public class ActionLogger {
	private static final String TAG = "ActionLogger";

	/** action 0: a screen was opened, 1: closed. */
	public static void perform(Activity activity, int action) {
		Log.d(TAG, activity.getClass().getSimpleName() + (action == 0 ? " opened" : " closed"));
	}

	/** Starts the screen of modelId (1 news, 2 pictures, 4 video, 8 subject) with the intent. */
	public static void logAction(Context context, Intent intent, int modelId) {
		Class<?> screen = modelId == 1 ? NewsDetailActivity.class : modelId == 2 ? NewsPicActivity.class
				: modelId == 4 ? VideoDetailActivity.class : modelId == 8 ? SubjectActivity.class : null;
		Log.d(TAG, "open model " + modelId + " content " + intent.getIntExtra("contentid", 0));
		if (screen != null) {
			intent.setClass(context, screen);
			context.startActivity(intent);
		}
	}
}
