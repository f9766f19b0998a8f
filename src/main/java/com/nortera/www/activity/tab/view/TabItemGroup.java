/*
 * Builds a horizontal bar of equal-width tabs from TabItem models, highlights one tab, and reports
 * taps on them. addTab inflates a tab view only for items whose link is not empty. It records that
 * tab's icon, icon-font text and name views in four parallel lists at the same index, and uses
 * that index as the view id. A tap reads the id back and recolors every tab through selectTab,
 * giving the chosen one the theme color and the rest greys. It then passes the tab's view, index
 * and TabItem to the listener, if one is set.
 */
package com.nortera.www.activity.tab.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortera.www.R;
import com.nortera.www.model.TabItem;
import com.nortera.www.util.IconFontHelper;
import com.nortera.www.util.AppUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TabItemGroup extends LinearLayout implements OnClickListener {
	/**
	 * These four lists run in parallel: index i in each belongs to the i-th tab added, because
	 * createTabView appends to every list exactly once per call.
	 */
	private ArrayList<LinearLayout> layouts;

	private ArrayList<ImageView> icons;

	private ArrayList<TextView> iconTexts;
	
	private ArrayList<TextView> nameViews;

	private OnItemChangeListener onItemChangeListener;

	/**
	 * Read once in init and reused by selectTab for the selected tab's icon, icon text and name.
	 */
	private int selectedColor;

	public TabItemGroup(Context context) {
		super(context);
		init();
	}

	public TabItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabItemGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Every constructor calls this, so the lists exist before the first addTab.
	 */
	private void init() {
		selectedColor = IconFontHelper.getThemeColor( getContext() );

		setOrientation(HORIZONTAL);

		this.layouts = new ArrayList<LinearLayout>();
		this.icons = new ArrayList<ImageView>();
		this.iconTexts = new ArrayList<TextView>();
		this.nameViews = new ArrayList<TextView>();
	}

	private LinearLayout createTabView(TabItem tabItem) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.view_tab_item, null);

		// A width of 0 with weight 1 splits the bar's width equally, so four tabs each get a
		// quarter.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT,
				1);
		linearLayout.setLayoutParams(params);
		linearLayout.setOnClickListener(this);

		// 以添加顺序作为 id，点击时据此定位标签
		linearLayout.setId(layouts.size());

		ImageView icon = (ImageView) linearLayout
				.findViewById(R.id.tab_item_icon);
		// Tabs start grey; none is highlighted until selectTab is called.
		icon.setColorFilter(getResources().getColor(R.color.color_999999));

		icons.add(icon);

		TextView iconText = (TextView) linearLayout
				.findViewById(R.id.tab_item_icon_tv);
		iconTexts.add(iconText);
		// A tab with this exact name shows a drawable image and hides the glyph; every other tab
		// hides the image and shows an icon-font glyph.
		if("数字报".equals(tabItem.getName())){
			iconText.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource( R.drawable.kanbao );
		}else{
			icon.setVisibility(View.GONE);
			iconText.setVisibility(View.VISIBLE);
			// The two fixed app links get fixed grey glyphs; any other link gets the glyph
			// IconFontHelper.iconForLink picks for it.
			if( "app:find".equals( tabItem.getLink() ) ){
				IconFontHelper.setIconText( getContext(),iconText, R.string.txicon_app_discover,R.color.color_999999 );
			}else if( "app:me".equals( tabItem.getLink() ) ){
				IconFontHelper.setIconText( getContext(),iconText, R.string.txicon_photo_defaullt,R.color.color_999999 );
			}else{
				IconFontHelper.setIconText( getContext(),iconText, IconFontHelper.iconForLink( tabItem.getLink() ) );
			}
		}

		TextView nameView = (TextView) linearLayout
				.findViewById(R.id.tab_item_name);
		// A null name is shown as empty text.
		nameView.setText( tabItem.getName() == null ? "" : tabItem.getName() );
		
		nameViews.add(nameView);	
		
		// The TabItem rides on the view's tag so onClick can hand it to the listener.
		linearLayout.setTag(tabItem);

		layouts.add(linearLayout);

		return linearLayout;
	}

	/**
	 * Loops over all tabs so the previous selection is cleared; a position outside 0..size-1
	 * leaves every tab grey. Unselected names use a different grey than unselected icons.
	 */
	public void selectTab(int position) {
		for (int i = 0; i < layouts.size(); i++) {
			if (i == position) {
				icons.get(i).setColorFilter(selectedColor);
				nameViews.get(i).setTextColor(selectedColor);
				iconTexts.get(i).setTextColor( selectedColor );
			} else {
				icons.get(i).setColorFilter(
						getResources().getColor(R.color.color_999999));
				nameViews.get(i).setTextColor(
						getResources().getColor(R.color.color_666666));
				iconTexts.get(i).setTextColor( getResources().getColor(R.color.color_999999) );
			}
		}
	}

	public void addTab(TabItem tabItem) {
		// Items with an empty link get no view and no index, so with items A, B (empty link) and
		// C, A is index 0 and C is index 1.
		if( !AppUtil.isEmpty(tabItem.getLink()) ) {
			addView(createTabView(tabItem));
		}
	}

	@Override
	public void onClick(View v) {
		// The id is the list index set in createTabView; the colors change before the listener
		// runs.
		selectTab(v.getId());

		if (onItemChangeListener != null) {
			TabItem item = (TabItem) layouts.get(v.getId()).getTag();
			onItemChangeListener.onItemChanged(layouts.get(v.getId()), v.getId(), item);
		}
	}

	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}
	
	public interface OnItemChangeListener {
		void onItemChanged(LinearLayout view, int position, TabItem tabItem);
	}
}
