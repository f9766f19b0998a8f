/*
 * Holds the fields of a live's detail answer. ApiClient.getLiveDetail builds it from the data
 * object, and the no-argument form keeps every text empty and playable false.
 */
package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * Detail of a live: title, source, description, cover and the stream URL.
 */
public class NewsDetail {
	private String source = "";
	private String title = "";
	private String description = "";
	private String thumbUrl = "";
	private String liveUrl = "";
	private boolean playable;

	public NewsDetail() {
	}

	public NewsDetail(JSONObject json) {
		source = json.optString("source");
		title = json.optString("title");
		description = json.optString("description");
		thumbUrl = json.optString("thumb");
		// The stream address comes from the liveurl key; missing keys leave empty strings, not
		// null.
		liveUrl = json.optString("liveurl");
		playable = json.optBoolean("playable");
	}

	public String getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public boolean isPlayable() {
		return playable;
	}
}
