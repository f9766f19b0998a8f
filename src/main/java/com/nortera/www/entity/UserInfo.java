package com.nortera.www.entity;

/** The user's comment rights: allowComment 1/0, commentType 0 own comments, 1 Changyan. */
public class UserInfo {
	private final int allowComment, commentType;

	public UserInfo(int allowComment, int commentType) {
		this.allowComment = allowComment;
		this.commentType = commentType;
	}

	public int getAllowComment() { return allowComment; }
	public int getCommentType() { return commentType; }
}
