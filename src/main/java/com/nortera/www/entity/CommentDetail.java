/*
 * Copies one comment row out of its JSON object. The opt getters give 0 or an empty string for
 * missing keys, so a row never throws on absent fields.
 */
package com.nortera.www.entity;

import org.json.JSONObject;

/** One comment row: {"commentid","topicid","content","nickname","created","supports","type"}. */
public class CommentDetail extends Comment {
	/**
	 * created stays the server's text; the adapter formats it only when drawing.
	 */
	private int id, supports, type;
	private String content, nickname, created;

	public CommentDetail(JSONObject obj) {
		id = obj.optInt("commentid");
		content = obj.optString("content");
		nickname = obj.optString("nickname");
		created = obj.optString("created");
		supports = obj.optInt("supports");
		type = obj.optInt("type");
	}

	public int getId() { return id; }
	public String getContent() { return content; }
	public String getNickname() { return nickname; }
	public String getCreated() { return created; }
	public int getSupports() { return supports; }
	public int getType() { return type; }
}
