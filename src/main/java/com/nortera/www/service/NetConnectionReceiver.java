/*
 * Logs connectivity broadcasts. When there is an active network and background data is allowed, it
 * logs only when the network type differs from the last one recorded, together with the connected
 * state and push setting. Otherwise it logs a disconnect. Any exception is printed and swallowed.
 */
package com.nortera.www.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nortera.www.util.AppUtil;

public class NetConnectionReceiver extends BroadcastReceiver {
    /**
     * Holds the type last recorded by this receiver instance; -1 until one is stored.
     */
    private int lastNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            AppUtil.log("网络变化的action"+intent.getAction());
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if ( netInfo != null && conMan.getBackgroundDataSetting() ) {
                final int type = netInfo.getType();
                // The type is recorded even when not connected, so later broadcasts for the same
                // type log nothing.
                if (type != lastNetworkType) {
                    if (netInfo.isConnected()) {
                        AppUtil.log("the connection Starting....");
                        if(AppUtil.isPushEnabled(context)){
                            AppUtil.log("网络变化==开启推送");
                        }else{
                            AppUtil.log("网络变化==关闭推送");
                        }

                    } else {
                        AppUtil.log("the connection was broken");
                    }
                    lastNetworkType = type;
                }
            }else {
                AppUtil.log("网络变化==已经断开");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
