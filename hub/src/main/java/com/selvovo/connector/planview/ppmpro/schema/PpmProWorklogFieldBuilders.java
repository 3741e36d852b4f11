/*
 * Supplies the shared worklog field builders, left unbuilt so callers can add modifiers such as
 * readOnly before calling create; each call starts again from a new Fields builder.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.concurrent.TimeUnit;

public class PpmProWorklogFieldBuilders {

	/**
	 * Maps the field to the standard worklog worker and marks it required.
	 */
	public static DefaultFieldBuilder<PersonHandle> user() {
		return Fields.newPersonHandleField().label("User").mapsTo(WorklogFields.WORKER).required();
	}

	public static DateFieldBuilder entryDate() {
		return Fields.newDateField().label("Entry Date").mapsTo(WorklogFields.START).required();
	}

	/**
	 * constrainPrecision(1, MINUTES) ties durations to a one-minute precision, and the field maps
	 * to the standard worklog duration.
	 */
	public static DurationFieldBuilder entryHours() {
		return Fields.newDurationField().label("Entry Hours").mapsTo(WorklogFields.DURATION)
				.constrainPrecision(1, TimeUnit.MINUTES).required();
	}

}
