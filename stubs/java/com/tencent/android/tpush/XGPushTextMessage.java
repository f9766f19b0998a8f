// Stand-in for the Tencent XG push SDK's pass-through message (com.tencent.android.tpush).
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String content, customContent;

	public XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() { return content; }
	public String getCustomContent() { return customContent; }
}
