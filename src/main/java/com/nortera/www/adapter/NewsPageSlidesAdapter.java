/*
 * Feeds a Gallery from a static list of Slide objects, showing only each slide's image in a cell
 * that fills the gallery. Positions wrap modulo the list size, so position 5 with 2 slides gives
 * slide 1. A URL containing "http" but not "offline" loads through AppUtil's image loader with the
 * slide_default placeholder. Other URLs are read as local files, and the placeholder is shown when
 * the file is absent. The one-argument constructor keeps whatever list was already set; the
 * three-argument one replaces it.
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
import com.nortera.www.model.Slide;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.StorageUtil;

import java.io.File;
import java.util.List;

public class NewsPageSlidesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static and shared by every instance; getCount calls size() on it, so it must be set first.
	 */
	public static List<Slide> items; // Gallery 显示的幻灯片数据
	/**
	 * Lets the handler reach this adapter for notifyDataSetChanged.
	 */
	private NewsPageSlidesAdapter owner;
	Activity activity;

	class ViewHolder {
		ImageView image;
	}

	public NewsPageSlidesAdapter(Context context) {
		this.context = context;
		owner = this;
	}

	/**
	 * Assigns the shared static list, so the new list replaces the one that any other instance
	 * sees as well.
	 */
	public NewsPageSlidesAdapter(Context context, Activity activity,
			List<Slide> itemslist) {
		this.context = context;
		owner = this;
		items = itemslist;
		this.activity = activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position % items.size());

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.slide_pagegallery_item, null);
			// The cell fills the gallery in both directions, showing one slide at a time.
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			viewHolder.image = (ImageView) view
					.findViewById(R.id.pagegallery_item_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// With an empty list the view is returned without binding.
		if (items.size() != 0) {
			Slide item = items.get(i % items.size());
			// The scale type is set before loading, so both remote and local images are stretched
			// to fill.
			viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// Remote only for an http URL not marked "offline"; anything else is read as a
				// file path.
				if( item.getImageUrl().contains("http") && !item.getImageUrl().contains("offline") ){
					AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
							viewHolder.image, AppUtil.getImageOptions( R.drawable.slide_default) );
				}
				else
				{
					File f = new File( item.getImageUrl() );
					// A missing file shows the default slide, not the recycled view's old image.
					if( f.exists() )
					{
						Bitmap bm = StorageUtil.decodeBitmap( f );
						viewHolder.image.setImageBitmap( bm );
					}
					else
					{
						viewHolder.image.setImageResource( R.drawable.slide_default );
					}
				}
			} catch (Exception e) {
				// Any exception, such as a null URL or a failed decode, falls back to the image
				// loader with the slide_default placeholder.
				AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
						viewHolder.image, AppUtil.getImageOptions( R.drawable.slide_default) );
			}
		}
		return view;
	}

	/**
	 * Bound to the looper of the thread that builds the adapter; message 0 refreshes the gallery,
	 * and other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				owner.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
