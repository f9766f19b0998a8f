package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * The signed-in user (empty user id when nobody is signed in).
 */
public class UserSession {
	private String userId = "";

	public UserSession(JSONObject json) {
		userId = json.optString("userid");
	}

	public String getUserId() {
		return userId;
	}
}
