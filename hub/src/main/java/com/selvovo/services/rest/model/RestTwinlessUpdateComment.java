/*
 * Immutable pair of comment content and a visibility value of the CommentFlow.Visibility type.
 * Neither is checked for null.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.integration.CommentFlow.Visibility;

public class RestTwinlessUpdateComment {

	private final String content;
	private final Visibility visibility;

	public RestTwinlessUpdateComment(String content, Visibility visibility) {
		this.content = content;
		this.visibility = visibility;
	}

	public String getContent() {
		return content;
	}

	public Visibility getVisibility() {
		return visibility;
	}

}
