/*
 * Feeds a Gallery from a static list typed as Comment, drawing only an image per cell. getItem and
 * getView cast each element to SpecialItem, so the list must hold SpecialItem instances. Positions
 * wrap modulo the list size, so position 4 with 3 items gives item 1. Any URL containing "http"
 * loads through AppUtil's image loader with the weibo_default_pic placeholder. Other URLs are read
 * as local files, and any exception falls back to the loader.
 */
package com.nortera.www.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nortera.www.R;
import com.nortera.www.model.Comment;
import com.nortera.www.model.SpecialItem;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.StorageUtil;

import java.io.File;
import java.util.List;

public class SpecialPage_imagesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static and shared by every instance; the three-argument constructor replaces it for all of
	 * them.
	 */
	public static List<Comment> items; // Gallery 显示的数据
	/**
	 * Set only by the one-argument constructor, so after the three-argument one it stays null.
	 */
	private SpecialPage_imagesAdapter owner;
	Activity activity;

	class ViewHolder {
		ImageView image;
	}

	public SpecialPage_imagesAdapter(Context context) {
		this.context = context;
		owner = this;
	}

	public SpecialPage_imagesAdapter(Context context, Activity activity,
			List<Comment> itemslist) {
		this.context = context;
		items = itemslist;
		this.activity = activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		// The element is cast to SpecialItem, so a list holding plain Comment objects throws
		// ClassCastException here.
		return (SpecialItem) items.get(position % items.size());

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			viewHolder.image = (ImageView) view
					.findViewById(R.id.pagegallery_item_image);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// There is no empty-list check here, so the modulo needs at least one item.
		SpecialItem item = (SpecialItem) items.get(i % items.size());
		viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			// Unlike the slide adapters there is no "offline" check, so any URL containing "http"
			// goes to the image loader.
			if (item.getImageUrl().contains("http")) {
				AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
						viewHolder.image, AppUtil.getImageOptions( R.drawable.weibo_default_pic) );
			} else {
				File f = new File(item.getImageUrl());
				if (f.exists()) {
					Bitmap bm = StorageUtil.decodeBitmap(f);
					viewHolder.image.setImageBitmap(bm);
				}
			}
		} catch (Exception e) {
			// Any exception, including a null URL or a failed decode, retries through the image
			// loader with the placeholder.
			AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
					viewHolder.image, AppUtil.getImageOptions( R.drawable.weibo_default_pic) );
		}

		return view;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The null check covers the case where the three-argument constructor left owner
				// unset.
				if (owner != null) {
					owner.notifyDataSetChanged();
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

}
