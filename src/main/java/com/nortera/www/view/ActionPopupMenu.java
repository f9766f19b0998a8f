/*
 * A focusable PopupWindow wrapping a ListView of action strings that also remembers the comment it
 * was opened for. Callers set the items and click listener, store the comment with setComment and
 * then call show, so a click handler can read the comment back through getComment.
 */
package com.nortera.www.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nortera.www.entity.CommentDetail;

/** A popup list of actions for one comment row. */
public class ActionPopupMenu {
	private final Activity activity;
	private final ListView listView;
	private final PopupWindow popup;
	private CommentDetail comment;

	public ActionPopupMenu(Activity activity, int width) {
		this.activity = activity;
		listView = new ListView(activity);
		popup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Together with the background drawable set above, this lets a touch outside the popup
		// dismiss it.
		popup.setOutsideTouchable(true);
	}

	public void setItems(String[] items) {
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setComment(CommentDetail comment) {
		this.comment = comment;
	}

	public CommentDetail getComment() {
		return comment;
	}

	/** Below the first visible row (position 0), over the tapped row otherwise. */
	public void show(View anchor, int position) {
		// Centres the popup under the anchor, e.g. anchor 400 px and popup 300 px wide gives xoff
		// 50.
		int xoff = (anchor.getWidth() - popup.getWidth()) / 2;
		// An offset of minus the anchor's height lifts the popup from below the row onto the row
		// itself.
		popup.showAsDropDown(anchor, xoff, position == 0 ? 0 : -anchor.getHeight());
	}

	public void dismiss() {
		popup.dismiss();
	}
}
