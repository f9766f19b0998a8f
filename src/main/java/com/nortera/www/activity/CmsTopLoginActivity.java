/*
 * Signs a user in from a name and a password field. A tap reads both fields on the UI thread and
 * calls the API login on a new background thread. On success it saves the returned session and
 * closes the screen; on an ApiException it shows the server's message as a toast. Network work
 * stays off the UI thread, and both finish and the toast go back through runOnUiThread.
 */
package com.nortera.www.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.nortera.www.R;
import com.nortera.www.entity.UserSession;
import com.nortera.www.exception.ApiException;
import com.nortera.www.util.AppUtil;

/** Name and password sign-in; the session is saved and the screen closes. */
public class CmsTopLoginActivity extends CmsTopAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private EditText nameEdit, passwordEdit;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		nameEdit = (EditText) findViewById(R.id.login_name);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are read here on the UI thread; the worker thread only sees these final
		// copies.
		final String name = nameEdit.getText().toString();
		final String password = passwordEdit.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				try {
					UserSession session = CmsTop.getApi().login(name, password);
					AppUtil.saveUserSession(activity, session);
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				} catch (final ApiException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							AppUtil.showToast(activity, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
