/*
 * Holds one exposure report read from one element of the /api/exposure/mine array, which
 * MyExposurePresenter parses and NewsExAdapter shows.
 */
package com.quadavex.media.entity;

import org.json.JSONObject;

/** One exposure report of the user. */
public class NewsExItemEntity {

    private final int id;
    private final String title;
    private final String content;
    private final String createTime;

    public NewsExItemEntity(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        content = json.optString("content");
        // createTime stays the server's text and is shown as is, and a missing key yields an empty
        // string.
        createTime = json.optString("createTime");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
