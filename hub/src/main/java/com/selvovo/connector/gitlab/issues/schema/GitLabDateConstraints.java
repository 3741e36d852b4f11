/*
 * Holds the earliest and latest allowed date and date-time values as package-visible constants,
 * parsed once from fixed strings by a shared Dates instance when the class loads.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.types.Dates;

import java.util.Date;

public class GitLabDateConstraints {
	private static final Dates DATE_BUILDER = Dates.newDatesBuilder().create();

	// bounds for date and date-time values
	static final Date MIN_DATE_TIME = DATE_BUILDER.parse("-4713-11-24T00:00:00.000+0000");
	static final Date MAX_DATE_TIME = DATE_BUILDER.parse("294277-01-09T04:00:54.775+0000");
	static final Date MIN_DATE = DATE_BUILDER.parse("-4712-12-31");
	static final Date MAX_DATE = DATE_BUILDER.parse("5874897-12-31");
}
