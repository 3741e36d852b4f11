package com.selvovo.connector.bmc.remedy.rest.model;

import com.google.common.base.Joiner;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class for holding errors from Remedy API calls.
 */
public class RemedyRestError {

	@Nullable
	private String messageType;
	@Nullable
	private String messageText;
	@Nullable
	private String messageAppendedText;

	/**
	 * Returns the error message from the API call.
	 * 
	 * @return The error message.
	 */
	public String getErrorMessage() {
		// A null type is formatted as the text "null", for example "null: Bad request".
		return MessageFormat.format("{0}: {1}", messageType, getMessageText());
	}

	private String getMessageText() {
		// Null parts are skipped, so text "A" with no appended text gives "A" and both present
		// gives "A; B".
		return Joiner.on("; ").skipNulls().join(messageText, messageAppendedText);
	}
}
