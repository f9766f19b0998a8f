/*
 * Wraps one live row's JSON object and reads each field from it on demand, so toJson returns the
 * very object the getters read.
 */
package com.nortera.www.entity;

import org.json.JSONObject;

/** One live row: {"id","contentid","title","thumb","published"}. */
public class LiveInfo extends Comment {
	private final JSONObject json;

	public LiveInfo(JSONObject obj, String time) {
		this.json = obj;
	}

	public String getId() { return json.optString("id"); }
	public int getContentId() { return json.optInt("contentid"); }
	public String getTitle() { return json.optString("title"); }
	public String getThumb() { return json.optString("thumb"); }
	public JSONObject toJson() { return json; }
}
