// Stand-in for the Tencent XG push SDK's "notification clicked" result (com.tencent.android.tpush).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() { return customContent; }
}
