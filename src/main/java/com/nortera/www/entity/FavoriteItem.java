package com.nortera.www.entity;

/** A favorite: content id, model type, time and the cover of the item (base may be null). */
public class FavoriteItem {
	private int contentId, type;
	private String time;
	private final String thumb;

	public FavoriteItem(CmsTopItemBase base) {
		thumb = base == null ? null : base.getThumb();
	}

	public int getContentId() { return contentId; }
	public void setContentId(int contentId) { this.contentId = contentId; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getThumb() { return thumb; }
}
