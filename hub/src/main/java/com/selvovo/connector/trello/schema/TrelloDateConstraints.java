/*
 * Holds the earliest and latest instants accepted by Trello date-time fields, parsed once at class
 * load by a shared Dates instance.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.types.Dates;

import java.util.Date;

public class TrelloDateConstraints {

	private static final Dates DATE_BUILDER = Dates.newDatesBuilder().create();

	protected static final Date MIN_DATE_TIME = DATE_BUILDER.parse("1-01-01T12:00:00.000Z");

	protected static final Date MAX_DATE_TIME = DATE_BUILDER.parse("9999-12-31T09:59:59.000Z");

}
