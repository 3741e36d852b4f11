/*
 * Builds one user-facing line from an ApplicationError: its code and message, then its cause
 * context and participant context, each labelled and rendered by HubContextFormatter. The class
 * holds no state, so create() hands every caller the same shared instance, and the private
 * constructor stops other instances being made.
 */
package com.selvovo.hub.logging;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextFormatter;
import com.selvovo.hub.error.ApplicationError;

import java.text.MessageFormat;

/**
 * Formats an {@link ApplicationError} into a message suitable for users.
 * 
 */
public class ApplicationErrorMessageFormatter {
	private static final ApplicationErrorMessageFormatter INSTANCE = new ApplicationErrorMessageFormatter();

	/** Get an instance of {@link ApplicationErrorMessageFormatter} */
	public static ApplicationErrorMessageFormatter create() {
		return INSTANCE;
	}

	/** Format an error into a user-presentable string. */
	public String format(ApplicationError error) {
		Preconditions.checkNotNull(error, "Must provide an error");

		StringBuilder sb = new StringBuilder();

		// An error with code E1 and message "Failed" gives "E1: Failed Cause Context: …
		// Participant Context: …". The two context parts are joined by single spaces.
		sb.append(MessageFormat.format("{0}: {1} {2} {3}", error.getCode(), error.getMessage(),
				getContextMessage("Cause", error.getCauseContext()),
				getContextMessage("Participant", error.getParticipantContext())));
		return sb.toString();

	}

	private String getContextMessage(String type, HubContext context) {
		return MessageFormat.format("{0} Context: {1}", type, HubContextFormatter.create().format(context));
	}

	private ApplicationErrorMessageFormatter() {
	}
}
