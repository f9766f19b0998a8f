package com.nortera.www.activity;

import android.app.Activity;
import android.os.Bundle;

/** Base of the nortera screens: the content view comes from getLayoutId(). */
public abstract class CmsTopAbscractActivity extends Activity {
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
	}
}
