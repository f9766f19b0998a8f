/*
 * Lets the user edit a text before sharing it. The title names the share type from the launching
 * intent's shareType extra, and the editor starts with its defaultContent extra. Send wraps the
 * edited text in an ACTION_SEND text/plain intent, shows it through a chooser, then closes this
 * screen.
 */
package com.nortera.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortera.www.R;

/** Shows the share target and an editable text; send hands the text to Android's share chooser. */
public class CmsTopShare extends CmsTopAbscractActivity implements View.OnClickListener {
	private EditText contentEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.share_title)).setText(getString(R.string.shareTo, getIntent().getStringExtra("shareType")));
		contentEdit = (EditText) findViewById(R.id.share_content);
		contentEdit.setText(getIntent().getStringExtra("defaultContent"));
		findViewById(R.id.share_send_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, contentEdit.getText().toString());
		startActivity(Intent.createChooser(send, getString(R.string.Send)));
		// Finishing right after starting the chooser leaves the chooser and the chosen app on top,
		// with no way back to this editor.
		finish();
	}
}
