/*
 * Collects an error response's messages into one list in a fixed order: the plain error text, then
 * "code: message" when a message is present, then one "property: message" line per detail entry.
 * Null or empty parts are skipped, so an empty list means none was set.
 */
package com.selvovo.connector.uipath.model;

import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class UiPathError {
	private String error;
	private String errorCode;
	private String errorMessage;
	private List<UiPathErrorDetails> errors;

	public List<String> getMessages() {
		List<String> messages = new ArrayList<>();
		if (!Strings.isNullOrEmpty(error)) {
			messages.add(error);
		}
		if (!Strings.isNullOrEmpty(errorMessage)) {
			messages.add(MessageFormat.format("{0}: {1}", errorCode, errorMessage));
		}
		if (errors != null && !errors.isEmpty()) {
			List<String> detailedMessages = errors.stream().map(UiPathErrorDetails::getErrorDetails).collect(
					Collectors.toList());
			messages.addAll(detailedMessages);
		}
		return messages;
	}
}
