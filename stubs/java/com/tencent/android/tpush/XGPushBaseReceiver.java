// Stand-in for the Tencent XG push SDK's receiver (com.tencent.android.tpush): hands the push
// broadcasts' extras to the callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(content, custom));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			String type = String.valueOf(intent.getStringExtra("feedback_type"));
			int code = intent.getIntExtra("error_code", 0);
			String tag = intent.getStringExtra("tag_name");
			switch (type) {
			case "register":
				onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token")));
				break;
			case "unregister":
				onUnregisterResult(context, code);
				break;
			case "settag":
				onSetTagResult(context, code, tag);
				break;
			case "deletetag":
				onDeleteTagResult(context, code, tag);
				break;
			case "showed":
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
				break;
			case "clicked":
				onNotifactionClickedResult(context, new XGPushClickedResult(custom));
				break;
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
