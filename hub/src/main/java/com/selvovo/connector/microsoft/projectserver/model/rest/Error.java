/*
 * Reads a REST error body with Gson and always reports code and message as non-null strings,
 * falling back to "" at each missing level.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.common.base.Strings;

import java.text.MessageFormat;

/**
 * Sample JSON response.
 * 
 * <pre>
 * {"error":{"code":"Security_AccessDenied","message":{"value":"Attempted to perform an unauthorized operation."}}}
 * </pre>
 * 
 */
public class Error {
	/**
	 * Gson fills this and the nested fields by field name, matching the keys "error", "code",
	 * "message" and "value" shown above.
	 */
	private CodeAndMessage error;

	public String getCode() {
		if (error == null) {
			return "";
		}
		return error.getCode();
	}

	public String getMessage() {
		if (error == null) {
			return "";
		}
		return error.getMessageValue();
	}

	@Override
	public String toString() {
		// For the sample above this gives "(Security_AccessDenied) Attempted to perform an
		// unauthorized operation."; an empty body gives "() ".
		return MessageFormat.format("({0}) {1}", getCode(), getMessage());
	}

	/**
	 * Nested one-to-one with the JSON objects; getMessageValue guards a missing message object.
	 */
	private static class CodeAndMessage {
		private String code;
		private Message message;

		private String getCode() {
			return Strings.nullToEmpty(code);
		}

		private String getMessageValue() {
			if (message == null) {
				return "";
			}
			return message.getValue();
		}
	}

	private static class Message {
		private String value;

		private String getValue() {
			return Strings.nullToEmpty(value);
		}
	}
}
