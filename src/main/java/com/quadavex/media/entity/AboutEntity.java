package com.quadavex.media.entity;

import org.json.JSONObject;

/** The server's latest app version and where to download it. */
public class AboutEntity {

    private final int appVersionCode;
    private final String apkUrl;

    public AboutEntity(JSONObject json) {
        appVersionCode = json.optInt("appVersionCode");
        apkUrl = json.optString("apkUrl");
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
