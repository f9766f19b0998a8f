package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * The signed-in user; the no-arg form is nobody (empty user id).
 */
public class UserSession {
	private String userId = "";
	private String userName = "";

	public UserSession() {
	}

	public UserSession(JSONObject json) {
		userId = json.optString("userid");
		userName = json.optString("username");
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
