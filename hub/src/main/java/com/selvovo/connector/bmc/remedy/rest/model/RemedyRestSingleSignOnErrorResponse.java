package com.selvovo.connector.bmc.remedy.rest.model;

import com.google.gson.annotations.SerializedName;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Class for holding errors from a RSSO call.
 */
public class RemedyRestSingleSignOnErrorResponse {

	@Nullable
	private String error;
	@Nullable
	@SerializedName("error_description")
	private String errorDescription;

	/**
	 * Returns the error message from the Remedy Single Sign On call.
	 * 
	 * @return The error message.
	 */
	public String getErrorMessage() {
		// Missing parts are formatted as "null".
		return MessageFormat.format("{0}: {1}", error, errorDescription);
	}
}
