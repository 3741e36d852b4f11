package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The "body" of a comment, holding its text.
 */
public class JamaRestCommentBody {

	@SerializedName("text")
	private String text;

	@Nullable
	public String getText() {
		return text;
	}

	/**
	 * A null text stays null, and Gson leaves it out by default.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
