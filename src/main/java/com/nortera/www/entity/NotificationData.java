package com.nortera.www.entity;

/** The content a tapped notification asks to open at the next start. */
public class NotificationData {
	private final int contentId, modelId;
	private final boolean hasData;

	public NotificationData(int contentId, int modelId, boolean hasData) {
		this.contentId = contentId;
		this.modelId = modelId;
		this.hasData = hasData;
	}

	public int getContentId() { return contentId; }
	public int getModelId() { return modelId; }
	public boolean hasData() { return hasData; }
}
