/*
 * Wrapper for a limits response; a missing DailyApiRequests entry yields an empty object, whose
 * rate limit then reads as -1.
 */
package com.selvovo.connector.salesforce.model;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

public class SalesforceLimitsResponse {
	@SerializedName("DailyApiRequests")
	private SalesforceDailyApiRequests dailyApiRequests;

	public SalesforceDailyApiRequests getDailyApiRequests() {
		return Optional.ofNullable(dailyApiRequests).orElseGet(SalesforceDailyApiRequests::new);
	}
}
