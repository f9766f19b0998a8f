package com.nortera.www.entity;

import org.json.JSONObject;

/**
 * Answer of an API action without data: {"state":true} or {"state":false,"error":"..."}.
 */
public class ApiResult {
	private boolean success;

	public ApiResult(JSONObject json) {
		success = json.optBoolean("state");
	}

	public boolean isSuccess() {
		return success;
	}
}
