package com.nortera.www.entity;

import java.io.Serializable;

/** Item data handed between screens (the cover image). */
public class CmsTopItemBase implements Serializable {
	private String thumb;

	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
}
