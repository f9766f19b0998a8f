/*
 * Handles callbacks from the Tencent XG push SDK by extending XGPushBaseReceiver. Results for
 * registration, unregistration and tag set/delete are logged under the tag "TPushReceiver", and an
 * error code of 0 counts as success. Notification shown and clicked callbacks log the
 * notification's fields. The clicked and pass-through text callbacks also parse the custom content
 * as JSON and log its "key" value. Pass-through content goes to a new TextMessageHandler only when
 * AppUtil.isPushEnabled is true. Each callback returns at once if its context is null, or if its
 * result object is null where it takes one.
 */
package com.nortera.www.service;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.nortera.www.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class CustomPushReceiver extends XGPushBaseReceiver {

    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // The token is only read on success; on a nonzero code the code itself is appended to the
        // failure text.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    private void logNotification(Context context, String notification) {
    }

    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is wrapped in literal double quotes so that an empty or blank tag stays
            // visible in the log.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    // 通知展示
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        String notifactionShowedRlt = "通知被展示 ，title:" + notifiShowedRlt.getTitle() + ",content:"
                + notifiShowedRlt.getContent() + ",custom_content:" + notifiShowedRlt.getCustomContent();
        Log.d("TPushReceiver", notifactionShowedRlt);
        logNotification(context, notifactionShowedRlt);
    }

    // 通知点击回调
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "通知被打开 :" + message;
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // A null or empty custom content skips parsing. Malformed JSON throws JSONException, which
        // is printed and ignored, so the click is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("TPushReceiver", text);
    }

    // 消息透传
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }

        String myContent =  message.getContent();
        String customContent = message.getCustomContent();
        TextMessageHandler textMessageHandler = new TextMessageHandler();
        AppUtil.log("myContent"+myContent);
        // The handler gets the content only while push is enabled; the custom content below is
        // parsed either way.
        if(AppUtil.isPushEnabled(context)) {//如果是关闭推送不会走到到这一步
            textMessageHandler.handleMessage(context,myContent);
        }
        // 获取自定义key-vackue
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
