/*
 * Feeds a list view with one topic's comments and fetches their pages from the API. refresh loads
 * page 1 and sets the counter back to 2; loadMore loads the counter's page and then advances it,
 * so the expected order is refresh, then loadMore repeatedly. Each fetch stores that page's paging
 * under type -6, the topic id and app:comment, and turns the data array into CommentDetail rows.
 * The fetched rows are only returned to the caller; the adapter draws the list given to its
 * constructor.
 */
package com.nortera.www.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortera.www.R;
import com.nortera.www.activity.CmsTop;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.entity.Comment;
import com.nortera.www.entity.CommentDetail;
import com.nortera.www.entity.PageInfo;
import com.nortera.www.exception.ApiException;
import com.nortera.www.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Rows of a topic's comments; refresh/loadMore fetch pages and keep the page info (type -6). */
public class CommentAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Comment> comments;
	private final int topicId;
	/**
	 * Starts at 2 because page 1 is what refresh asks for.
	 */
	private int page = 2;

	public CommentAdapter(Activity activity, Activity parent, List<Comment> comments, int topicId) {
		this.activity = activity;
		this.comments = comments;
		this.topicId = topicId;
	}

	/** The page the next loadMore asks for. */
	public void setPage(int page) {
		this.page = page;
	}

	public List<Comment> refresh(Object o) throws ApiException {
		List<Comment> rows = fetch(1);
		page = 2;
		return rows;
	}

	public List<Comment> loadMore(Object o) throws ApiException {
		List<Comment> rows = fetch(page);
		// Advanced only after a successful fetch, because fetch throws on failure, so a failed
		// loadMore asks for the same page next time.
		page++;
		return rows;
	}

	private List<Comment> fetch(int p) throws ApiException {
		JSONObject data = CmsTop.getApi().getCommentPage(topicId, p);
		CommentCacheDb.savePageInfo(activity, -6, topicId + "", "app:comment", new PageInfo(data));
		List<Comment> rows = new ArrayList<Comment>();
		JSONArray array = data.optJSONArray("data");
		// A missing data array yields an empty list rather than an error.
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(new CommentDetail(array.optJSONObject(i)));
		}
		return rows;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
		}
		// Every row must be a CommentDetail; any other Comment in the list fails this cast.
		CommentDetail comment = (CommentDetail) comments.get(position);
		((TextView) convertView.findViewById(R.id.comment_nickname)).setText(comment.getNickname());
		((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getContent());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(TimeFormatter.formatTimestamp(comment.getCreated()));
		((TextView) convertView.findViewById(R.id.comment_supports))
				.setText(activity.getString(R.string.comment_supports, comment.getSupports()));
		return convertView;
	}
}
