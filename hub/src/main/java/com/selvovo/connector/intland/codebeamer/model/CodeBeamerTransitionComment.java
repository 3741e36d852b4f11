/*
 * Request body for a comment on a transition. The format is always Wiki, and Gson reads the fields
 * directly, so there are no getters.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.gson.annotations.SerializedName;

public class CodeBeamerTransitionComment {

	@SerializedName(value = "comment")
	private final String comment;

	@SerializedName(value = "commentFormat")
	private final String commentFormat;

	public CodeBeamerTransitionComment(String comment) {
		this.comment = comment;
		this.commentFormat = "Wiki";
	}

}
