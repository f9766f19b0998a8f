package com.nortera.www.entity;

/** App settings read by the screens. */
public class Settings {
	private final int commentNeedLogin;

	public Settings(int commentNeedLogin) {
		this.commentNeedLogin = commentNeedLogin;
	}

	public int getCommentNeedLogin() { return commentNeedLogin; }
}
