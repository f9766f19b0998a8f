/*
 * Turns a pushed JSON text into a saved row and a system notification. handleMessage parses the
 * text and saves it through CommentCacheDb under its content and model ids. It then builds a
 * broadcast PendingIntent to NotificationReceiver carrying both ids and posts a notification
 * showing the message title. Text that fails to parse is only logged, so nothing is saved or
 * shown.
 */
package com.nortera.www.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nortera.www.R;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a pushed text message {"title","contentid","modelid"}: stores it and posts a notification
 * whose tap goes to NotificationReceiver.
 */
public class TextMessageHandler {
	private static final String CHANNEL = "push";

	public void handleMessage(Context context, String content) {
		try {
			JSONObject obj = new JSONObject(content);
			// optInt gives 0 for a missing or non-numeric key, so a message without ids is saved
			// and notified under id 0.
			int contentId = obj.optInt("contentid");
			int modelId = obj.optInt("modelid");
			CommentCacheDb.saveNotification(context, contentId, modelId, content);

			Intent tap = new Intent("com.nortera.www");
			tap.setClass(context, NotificationReceiver.class);
			tap.putExtra("contentid", contentId);
			tap.putExtra("modelid", modelId);
			// The content id is the request code, so each content gets its own PendingIntent;
			// FLAG_UPDATE_CURRENT refreshes the extras when the same content arrives again.
			PendingIntent pending = PendingIntent.getBroadcast(context, contentId, tap,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			// From API 26 a notification must name a channel; creating the same channel id on each
			// message keeps the existing one.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(context.getString(R.string.app_name))
					.setContentText(obj.optString("title")).setContentIntent(pending).setAutoCancel(true);
			// Notifying under the content id replaces an earlier notification for the same content
			// instead of adding a second one.
			manager.notify(contentId, builder.build());
		} catch (JSONException e) {
			AppUtil.logError("bad push message: " + content);
		}
	}
}
