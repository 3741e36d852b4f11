/*
 * Shared factories that return unfinished worklog field builders, so the creation and read schemas
 * can add options such as readOnly before calling create.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.concurrent.TimeUnit;

public class HpPpmWorklogFieldBuilder {
	/**
	 * Maps to the worker and is volatile when empty; it is not marked required.
	 */
	static DefaultFieldBuilder<PersonHandle> buildResource() {
		return Fields.newPersonHandleField().mapsTo(WorklogFields.WORKER)
				.volatility(Volatility.VOLATILE_WHEN_EMPTY);
	}

	/**
	 * Required, with durations constrained to minute precision.
	 */
	static DurationFieldBuilder buildEffort() {
		return Fields.newDurationField().mapsTo(WorklogFields.DURATION).required()
				.constrainPrecision(TimeUnit.MINUTES);
	}

	static DateFieldBuilder buildDate() {
		return Fields.newDateField().mapsTo(WorklogFields.START).required();
	}
}
