package com.nortera.www.entity;

/** An offline package (catId, name, zip path) or one offline content (thumb, json file path). */
public class ContentItem {
	private int catId;
	private String name, filePath, thumb;

	public int getCatId() { return catId; }
	public void setCatId(int catId) { this.catId = catId; }
	public void setName(String name) { this.name = name; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
}
