/*
 * Holds fixed limits for Salesforce values: the accepted date range as epoch milliseconds, and the
 * length of an id.
 */
package com.selvovo.connector.salesforce;

import com.selvovo.artifacts.types.Dates;

public final class SalesforceFieldConstraints {

	private SalesforceFieldConstraints() {
	}

	/**
	 * A single Dates instance parses both bounds once, when the class is initialized.
	 */
	private static final Dates DATE_BUILDER = Dates.newDatesBuilder().create();
	
	public static final Long MIN_DATE_MILLISECS_SINCE_EPOCH = DATE_BUILDER.parse("1700-01-01T00:00:00Z").getTime();
	public static final Long MAX_DATE_MILLISECS_SINCE_EPOCH = DATE_BUILDER.parse("4000-12-31T00:00:00Z").getTime();

	/**
	 * Salesforce ids have a fixed length of 18 chars
	 */
	public static final int ID_FIELD_STRING_LENGTH = 18;
}
