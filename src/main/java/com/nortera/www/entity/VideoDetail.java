/*
 * Holds a video's detail. ApiClient.getVideoDetail reads the data object into these fields, while
 * the cover is passed in separately. The no-argument form leaves the texts empty and the numbers
 * 0.
 */
package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * Detail of a video: texts, share URL, cover, comment topic and the video URL.
 */
public class VideoDetail {
	private String title = "";
	private String url = "";
	private String description = "";
	private String thumb = "";
	private int allowComment;
	private int topicId;
	private String published = "";
	private String source = "";
	private String videoUrl = "";

	public VideoDetail() {
	}

	public VideoDetail(JSONObject json, String thumb) {
		title = json.optString("title");
		url = json.optString("url");
		description = json.optString("description");
		this.thumb = thumb;
		// allowcomment and topicid default to 0 when missing.
		allowComment = json.optInt("allowcomment");
		topicId = json.optInt("topicid");
		published = json.optString("published");
		source = json.optString("source");
		// The playable address is under the video key, apart from the url field.
		videoUrl = json.optString("video");
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getThumb() {
		return thumb;
	}

	public int getAllowComment() {
		return allowComment;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getPublished() {
		return published;
	}

	public String getSource() {
		return source;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
