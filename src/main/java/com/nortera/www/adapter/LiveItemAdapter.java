/*
 * Feeds a list view with live items and fetches their pages from the API. refresh loads page 1 and
 * also writes those rows, with the answer's time, as JSON to first_page_live_info. loadMore loads
 * the counter's page and advances it, and setLoadType puts the counter back to 2. Both paths go
 * through fetched, which stores the paging under type -7 and app:live and wraps each row in a
 * LiveInfo. getView draws the title and thumbnail of the list handed to the constructor.
 */
package com.nortera.www.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortera.www.R;
import com.nortera.www.activity.CmsTop;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.entity.Comment;
import com.nortera.www.entity.LiveInfo;
import com.nortera.www.entity.PageInfo;
import com.nortera.www.exception.ApiException;
import com.nortera.www.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Rows of the live list; refresh/loadMore fetch pages and keep the page info (type -7). */
public class LiveItemAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<Comment> items;
	/**
	 * Next page for loadMore. refresh does not reset it; only setLoadType does.
	 */
	private int page = 2;

	public LiveItemAdapter(Activity activity, List<Comment> items) {
		this.activity = activity;
		this.items = items;
	}

	/** The list was replaced by a fresh first page: the next loadMore asks for page 2. */
	public void setLoadType(int loadType) {
		page = 2;
	}

	/** Page 1; also stored as the private file first_page_live_info. */
	public List<Comment> refresh(Object o) throws ApiException {
		JSONObject data = CmsTop.getApi().getLivePage(1);
		List<Comment> rows = fetched(data);
		// Each row's own JSON object is kept, so the file holds the rows as the server sent them,
		// in a data array next to the page's time.
		JSONArray cache = new JSONArray();
		for (Comment row : rows) {
			cache.put(((LiveInfo) row).toJson());
		}
		try {
			AppUtil.writeFile(activity, "first_page_live_info",
					new JSONObject().put("time", data.optString("time")).put("data", cache).toString());
		} catch (JSONException e) {
			// A JSON failure while building the file surfaces as an ApiException, the only checked
			// exception refresh declares.
			throw new ApiException(e.getMessage());
		}
		return rows;
	}

	public List<Comment> loadMore(Object o) throws ApiException {
		List<Comment> rows = fetched(CmsTop.getApi().getLivePage(page));
		// Advanced only when the fetch succeeded; a thrown ApiException leaves the same page for
		// the next call.
		page++;
		return rows;
	}

	private List<Comment> fetched(JSONObject data) {
		CommentCacheDb.savePageInfo(activity, -7, "", "app:live", new PageInfo(data));
		List<Comment> rows = new ArrayList<Comment>();
		JSONArray array = data.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			rows.add(new LiveInfo(array.optJSONObject(i), data.optString("time")));
		}
		return rows;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.live_list_item, parent, false);
		}
		LiveInfo live = (LiveInfo) items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.news_list_item_title);
		title.setText(live.getTitle());
		// A recycled row may carry the read colour CmsTopLives gave its old title.
		title.setTextColor(activity.getResources().getColor(R.color.black));
		AppUtil.displayImage(AppUtil.getImageLoader(), live.getThumb(),
				(ImageView) convertView.findViewById(R.id.news_list_item_image), AppUtil.getDisplayOptions(R.drawable.vedio_loading));
		return convertView;
	}
}
