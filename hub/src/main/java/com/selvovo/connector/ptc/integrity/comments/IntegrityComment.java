package com.selvovo.connector.ptc.integrity.comments;

import com.google.common.base.MoreObjects;

/**
 * One entry of an Integrity comments field: its body, author and date as written in the entry header.
 */
public class IntegrityComment {

	private final String content;
	private final String user;
	private final String date;

	public IntegrityComment(String content, String user, String date) {
		this.content = content;
		this.user = user;
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public String getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}

	@Override
	public String toString() {
		// The content is left out, so comment bodies do not end up in logs.
		return MoreObjects.toStringHelper(this).add("user", user).add("date", date).toString();
	}
}
