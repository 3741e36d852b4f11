package com.selvovo.connector.cherwell.servicemanagement.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 *
 * Represents an Error that may be returned from the server.
 * <p>
 * Error responses can be in a few different forms. They can be errors associated with a business object, errors
 * occurring while attempting to receive an authentication token, or errors coming from using an incorrect URL.
 */
public class ServiceManagementErrable {

	@Nullable
	private String error;
	@SerializedName("error_description")
	@Nullable
	private String errorDescription;

	@Nullable
	private String errorCode;
	@Nullable
	private String errorMessage;

	private boolean hasError;

	@SerializedName("Message")
	@Nullable
	private String message;

	/**
	 * Business object errors count only when hasError is true and an error code is set.
	 */
	private boolean isBusinessObjectErrable() {
		return hasError && errorCode != null;
	}

	private boolean isTokenResponseErrable() {
		return error != null;
	}

	/**
	 * Business object errors take precedence over token errors, which take precedence over the
	 * plain message; if none is present the result is "".
	 */
	public String getErrorMessage() {
		if (isBusinessObjectErrable()) {
			// A missing errorMessage prints as "null" after the code.
			return MessageFormat.format("{0}: {1}", errorCode, errorMessage);
		} else if (isTokenResponseErrable()) {
			return MessageFormat.format("{0}: {1}", error, errorDescription);
		} else {
			return Strings.nullToEmpty(message);
		}
	}

}
