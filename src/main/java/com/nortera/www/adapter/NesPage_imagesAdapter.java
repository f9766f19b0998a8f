/*
 * Feeds a Gallery from a static list of Slide objects, showing each slide's image and title.
 * getItem and getView take the position modulo the list size, so position 7 with 3 slides gives
 * slide 1. An image URL that contains "http" but not "offline" is loaded through AppUtil's image
 * loader with the slide_default placeholder. Any other URL is treated as a local file path and
 * decoded with StorageUtil if the file exists. The static items list must be assigned before the
 * adapter is used, since getCount calls size() on it.
 */
package com.nortera.www.adapter;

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
import android.widget.TextView;

import com.nortera.www.R;
import com.nortera.www.model.Slide;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.StorageUtil;

import java.io.File;
import java.util.List;

public class NesPage_imagesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so every instance shares one list, and code outside this class must set it.
	 */
	public static List<Slide> items; // Gallery 显示的幻灯片数据
	/**
	 * Holds this adapter so the handler can call notifyDataSetChanged on it.
	 */
	private NesPage_imagesAdapter owner;

	class ViewHolder {
		ImageView image;
		TextView title;
	}

	public NesPage_imagesAdapter(Context context) {
		this.context = context;
		owner = this;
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
		// A view is inflated only when there is none to recycle; its holder is saved in the tag so
		// later calls skip the lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewHolder.image = (ImageView) view
					.findViewById(R.id.pagegallery_item_image);
			viewHolder.title = (TextView) view
					.findViewById(R.id.pagegallery_item_title);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// With an empty list the view is returned without binding.
		if (items.size() != 0) {
			Slide item = items.get(i % items.size());
			viewHolder.title.setText(item.getTitle());
			
			try {
				// Remote only when it is an http URL not marked "offline"; everything else is read
				// as a file path.
				if( item.getImageUrl().contains("http") && !item.getImageUrl().contains("offline") ){
					AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
							viewHolder.image, AppUtil.getImageOptions( R.drawable.slide_default) );
				}
				else
				{
					File f = new File( item.getImageUrl() );
					if( f.exists() )
					{
						Bitmap bm = StorageUtil.decodeBitmap( f );
						viewHolder.image.setImageBitmap( bm );
					}
				}
			} catch (Exception e) {
				// Any exception from either branch, such as a null URL failing on contains, falls
				// back to the image loader with the placeholder.
				AppUtil.displayImage( AppUtil.getImageLoader(),item.getImageUrl(),
						viewHolder.image, AppUtil.getImageOptions( R.drawable.slide_default) );
			}
			// FIT_XY stretches the image to fill the cell, ignoring its aspect ratio.
			viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);

		}
		return view;
	}

	/**
	 * A handler created this way is bound to the looper of the thread that builds the adapter;
	 * message 0 refreshes the list, and any other value is ignored.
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
