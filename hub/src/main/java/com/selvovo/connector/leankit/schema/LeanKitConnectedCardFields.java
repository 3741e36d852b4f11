/*
 * Declares fifteen read-only fields that summarise a card's connected cards as counts, sizes and
 * dates. Each identity carries a "connectedCards_" prefix, which keeps it apart from the card's
 * own identities such as plannedStart. getConnectedCardFields gathers them into a fresh list.
 * LeanKitFields.listCommonFields appends the same fifteen, in the same order, after the card's own
 * fields.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeanKitConnectedCardFields {

	/**
	 * Defined fields for Connected Cards.
	 */
	public static final Field<Long> STARTED_COUNT = Fields.newLongField()
			.identity("connectedCards_startedCount").label("Connected Cards Started Count").readOnly()
			.create();

	public static final Field<Long> STARTED_SIZE = Fields.newLongField()
			.identity("connectedCards_startedSize").label("Connected Cards Started Size").readOnly()
			.create();

	public static final Field<Long> NOT_STARTED_COUNT = Fields.newLongField()
			.identity("connectedCards_notStartedCount").label("Connected Cards Not Started Count")
			.readOnly().create();

	public static final Field<Long> NOT_STARTED_SIZE = Fields.newLongField()
			.identity("connectedCards_notStartedSize").label("Connected Cards Not Started Size")
			.readOnly().create();

	public static final Field<Long> COMPLETED_COUNT = Fields.newLongField()
			.identity("connectedCards_completedCount").label("Connected Cards Completed Count")
			.readOnly().create();

	public static final Field<Long> COMPLETED_SIZE = Fields.newLongField()
			.identity("connectedCards_completedSize").label("Connected Cards Completed Size").readOnly()
			.create();

	public static final Field<Long> BLOCKED_COUNT = Fields.newLongField()
			.identity("connectedCards_blockedCount").label("Connected Cards Blocked Count").readOnly()
			.create();

	public static final Field<Long> TOTAL_COUNT = Fields.newLongField()
			.identity("connectedCards_totalCount").label("Connected Cards Total Count").readOnly()
			.create();

	public static final Field<Long> TOTAL_SIZE = Fields.newLongField()
			.identity("connectedCards_totalSize").label("Connected Cards Total Size").readOnly()
			.create();

	/**
	 * The planned dates are date fields and the actual dates below are date-time fields, the same
	 * split the card-level PLANNED_* and ACTUAL_* fields use in LeanKitFields.
	 */
	public static final Field<Date> PLANNED_START = Fields.newDateField()
			.identity("connectedCards_plannedStart")
			.label("Connected Cards Planned Start").readOnly().create();

	public static final Field<Date> PLANNED_FINISH = Fields.newDateField()
			.identity("connectedCards_plannedFinish")
			.label("Connected Cards Planned Finish").readOnly().create();

	public static final Field<Date> ACTUAL_START = Fields.newDateTimeField()
			.identity("connectedCards_actualStart")
			.label("Connected Cards Actual Start").readOnly().create();

	public static final Field<Date> ACTUAL_FINISH = Fields.newDateTimeField()
			.identity("connectedCards_actualFinish")
			.label("Connected Cards Actual Finish").readOnly().create();

	public static final Field<Long> PAST_DUE_COUNT = Fields.newLongField()
			.identity("connectedCards_pastDueCount").label("Connected Cards Past Due Count").readOnly()
			.create();

	/**
	 * Looked up by identity, this field is connectedCards_projectedLateCount, with label Connected
	 * Cards Projected Late Count, whatever the constant is called.
	 */
	public static final Field<Long> PROJECTED_LAST_COUNT = Fields.newLongField()
			.identity("connectedCards_projectedLateCount").label("Connected Cards Projected Late Count")
			.readOnly().create();

	/**
	 * Builds a new ArrayList on each call, so one caller can add or remove entries without
	 * affecting another. The order fixed here, from started count to projected-late count, is the
	 * order in which the fields are listed.
	 */
	public static List<Field<?>> getConnectedCardFields() {
		List<Field<?>> fields = new ArrayList<Field<?>>();
		fields.add(STARTED_COUNT);
		fields.add(STARTED_SIZE);
		fields.add(NOT_STARTED_COUNT);
		fields.add(NOT_STARTED_SIZE);
		fields.add(COMPLETED_COUNT);
		fields.add(COMPLETED_SIZE);
		fields.add(BLOCKED_COUNT);
		fields.add(TOTAL_COUNT);
		fields.add(TOTAL_SIZE);
		fields.add(PLANNED_START);
		fields.add(PLANNED_FINISH);
		fields.add(ACTUAL_START);
		fields.add(ACTUAL_FINISH);
		fields.add(PAST_DUE_COUNT);
		fields.add(PROJECTED_LAST_COUNT);
		return fields;
	}

	/**
	 * Private, so the class is only a holder for the shared field constants and is never
	 * instantiated.
	 */
	private LeanKitConnectedCardFields() {
	}

}
