package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Wrapper for error messages from a Trello Server.
 */
public class TrelloServerError {
	/**
	 * Null when the error body carries no message member.
	 */
	@SerializedName("message")
	@Nullable
	private String message;

	@Nullable
	public String getMessage() {
		return message;
	}

}
