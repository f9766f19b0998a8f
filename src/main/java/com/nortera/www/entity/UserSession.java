package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * The signed-in user; the no-arg form is nobody (empty user id).
 */
public class UserSession {
	private String userId = "";

	public UserSession() {
	}

	public UserSession(JSONObject json) {
		userId = json.optString("userid");
	}

	public String getUserId() {
		return userId;
	}
}
