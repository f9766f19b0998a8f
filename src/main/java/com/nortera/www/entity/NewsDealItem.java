/*
 * Carries the collect and read states of one content id into NewsDealDBHelper.insert, which stores
 * them as integers.
 */
package com.nortera.www.entity;

/** Read/collect state of one content. */
public class NewsDealItem {
	private int contentId, collectState, readState;

	public int getContentId() { return contentId; }
	public void setContentId(int contentId) { this.contentId = contentId; }
	public int getCollectState() { return collectState; }
	public void setCollectState(int collectState) { this.collectState = collectState; }
	public int getReadState() { return readState; }
	public void setReadState(int readState) { this.readState = readState; }
}
