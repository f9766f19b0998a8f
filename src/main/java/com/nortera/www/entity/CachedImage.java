package com.nortera.www.entity;

/** An image kept on disk. */
public class CachedImage {
	private String filePath;

	public String getFilePath() { return filePath; }
}
