/*
 * Reads the daily API request maximum from the "Max" key; -1 stands in for a missing value.
 */
package com.selvovo.connector.salesforce.model;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

public class SalesforceDailyApiRequests {
	@SerializedName("Max")
	private Long rateLimit;

	public long getRateLimit() {
		return Optional.ofNullable(rateLimit).orElse(-1L);
	}
}
