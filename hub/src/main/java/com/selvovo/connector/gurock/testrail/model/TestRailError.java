/*
 * Gson model of the error body returned by TestRail, exposing only its message.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

public class TestRailError {

	@SerializedName("error")
	private String error;

	public String getError() {
		return error;
	}
}
