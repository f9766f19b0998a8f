/*
 * Talks to the server over HttpURLConnection. Each public method names a controller and action for
 * call, which sends a GET with the query, or a form POST when pairs are given, and parses the JSON
 * answer. Methods that need data pass the answer through data, which throws an ApiException unless
 * state is true and a data object is present. Support and report only wrap the answer in
 * ApiResult, and postComment reports a refusal by returning false. Transport, HTTP and parse
 * failures all surface as ApiException.
 */
package com.nortera.www.api;

import android.content.Context;

import com.nortera.www.activity.CmsTop;
import com.nortera.www.entity.ApiResult;
import com.nortera.www.entity.NewsDetail;
import com.nortera.www.entity.UserSession;
import com.nortera.www.entity.VideoDetail;
import com.nortera.www.exception.ApiException;
import com.nortera.www.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the CmsTop mobile API. The base URL is the api_base_url setting, read on every call.
 */
public class ApiClient {

	public ApiResult supportComment(Context context, int commentId, String userId) throws ApiException {
		JSONObject answer = call("comment", "support", "", "commentid", commentId, "userid", userId);
		// An empty body gives null rather than a failed result, so callers must check for null.
		return answer == null ? null : new ApiResult(answer);
	}

	public ApiResult reportComment(Context context, int commentId, String userId) throws ApiException {
		JSONObject answer = call("comment", "report", "", "commentid", commentId, "userid", userId);
		return answer == null ? null : new ApiResult(answer);
	}

	/** A refused post leaves the server's message in CmsTop.setErrorMessage. */
	public boolean postComment(Context context, int topicId, String userId, int replyId, String text,
			int replyType) throws ApiException {
		JSONObject answer = call("comment", "add", "", "topicid", topicId, "userid", userId,
				"replyid", replyId, "content", text, "replytype", replyType);
		if (answer != null && answer.optBoolean("state")) {
			return true;
		}
		// An empty answer leaves an empty message.
		CmsTop.setErrorMessage(answer == null ? "" : answer.optString("error"));
		return false;
	}

	public NewsDetail getLiveDetail(int contentId) throws ApiException {
		return new NewsDetail(data(call("live", "show", "&contentid=" + contentId)));
	}

	public VideoDetail getVideoDetail(int contentId) throws ApiException {
		JSONObject data = data(call("video", "show", "&contentid=" + contentId));
		// The cover comes from the same data object but is handed to the constructor separately.
		return new VideoDetail(data, data.optString("thumb"));
	}

	/** The paged data object: page, pagesize, total, time and the comment rows in data. */
	public JSONObject getCommentPage(int topicId, int page) throws ApiException {
		return data(call("comment", "ls", "&topicid=" + topicId + "&page=" + page));
	}

	/** The paged data object: page, pagesize, total, time and the live rows in data. */
	public JSONObject getLivePage(int page) throws ApiException {
		return data(call("live", "ls", "&page=" + page));
	}

	public UserSession login(String name, String password) throws ApiException {
		return new UserSession(data(call("member", "login", "", "username", name, "password", password)));
	}

	/** The answer's data object; a refusal throws with the server's message. */
	private static JSONObject data(JSONObject answer) throws ApiException {
		// A true state without a data object still counts as a refusal.
		if (answer == null || !answer.optBoolean("state") || answer.optJSONObject("data") == null) {
			// When the refusal has no error key, the message is no data.
			throw new ApiException(answer == null ? "empty answer" : answer.optString("error", "no data"));
		}
		return answer.optJSONObject("data");
	}

	/**
	 * GET, or POST of the form pairs when given; returns the JSON answer, null when it is empty.
	 */
	private static JSONObject call(String controller, String action, String query, Object... form)
			throws ApiException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(AppUtil.getApiUrl(CmsTop.getInstance()) + "/mobile/index.php?app=mobile&controller="
					+ controller + "&action=" + action + query);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any form pairs switch the request to POST; without them it stays a GET. The query
			// must start with & because it is appended right after the action.
			if (form.length > 0) {
				StringBuilder body = new StringBuilder();
				// form is read as name, value pairs. Values are URL-encoded and names are not; for
				// example username, a b gives username=a+b.
				for (int i = 0; i < form.length; i += 2) {
					body.append(i == 0 ? "" : "&").append(form[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(form[i + 1]), "UTF-8"));
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, other 2xx codes included, is treated as a failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ApiException("HTTP " + connection.getResponseCode());
			}
			String text = AppUtil.readAll(connection.getInputStream()).trim();
			// A body holding only whitespace also counts as empty.
			return text.length() == 0 ? null : new JSONObject(text);
		} catch (IOException | JSONException e) {
			throw new ApiException(e.toString());
		} finally {
			if (connection != null) {
				// Runs on success and on every failure path, so the connection is released either
				// way.
				connection.disconnect();
			}
		}
	}
}
