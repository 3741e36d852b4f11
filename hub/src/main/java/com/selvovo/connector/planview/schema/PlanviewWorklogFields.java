/*
 * A static factory of builders for the worklog fields that the creation and read schemas share.
 * Each call returns a fresh builder, so a caller can add readOnly() before create() without
 * affecting others. The private constructor blocks instances.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.concurrent.TimeUnit;

public class PlanviewWorklogFields {

	private static final int TIME_PRECISION = 1; // minutes

	private static final int MIN_VALUE_1MINUTE = 1; // minute

	/**
	 * 60 × 24 = 1440 minutes, the upper bound of a single worklog.
	 */
	private static final int MAX_VALUE_24H_IN_MINUTES = 60 * 24;

	@SuppressWarnings("unchecked")
	public final static DurationFieldBuilder duration() {
		// Durations are constrained to whole minutes, with a minimum of 1 minute and a maximum of
		// 1440 minutes.
		return Fields.newDurationField().mapsTo(WorklogFields.DURATION)
				.constrainPrecision(TIME_PRECISION, TimeUnit.MINUTES)
				.minValue(MIN_VALUE_1MINUTE, TimeUnit.MINUTES).maxValue(MAX_VALUE_24H_IN_MINUTES, TimeUnit.MINUTES)
				.required();
	}

	public static DateFieldBuilder date() {
		// The worklog's date is stored as its start.
		return Fields.newDateField()
				.mapsTo(WorklogFields.START).label("Date").required();
	}

	@SuppressWarnings("unchecked")
	public final static DefaultFieldBuilder<PersonHandle> worker() {
		return Fields
				.newPersonHandleField().mapsTo(WorklogFields.WORKER).required();
	}

	public static ValueWithLabelFieldBuilder payrollCode() {
		return Fields
				.newValueWithLabelField().mapsTo(WorklogFields.CHARGE_CODE).label("Payroll Code").required();
	}

	@SuppressWarnings("unused")
	private PlanviewWorklogFields() {
		// Uninvocable
	}
}
