/*
 * Maps between Project Server work units and Duration, where one unit equals 60 ms (1/1000 of a
 * minute). Entity conversion always multiplies by 60. Model conversion divides by 60 only for the
 * worklog duration field, and returns raw milliseconds for every other field.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Duration;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Supports conversion of long values representing PWU into Duration.
 */
public class ProjectServerLongToDurationConverter implements ToEntityValueConverter<Long, Duration>,
		ToModelValueConverter<Duration, Long> {

	@Override
	public @Nullable
	Duration toEntityValue(Entity entity, Field<Duration> field, Long value) {
		// Zero is accepted; only negative values are rejected, despite the message wording.
		Preconditions.checkArgument(value >= 0, "Project work unit must be a positive number.");
		// For example, 1000 units times 60 gives 60000 ms, which is one minute.
		return Duration.create(value * 60L, TimeUnit.MILLISECONDS);
	}

	@Override
	public @Nullable
	Long toModelValue(Entity entity, Field<Duration> field, Duration value) {
		if (WorklogFields.DURATION.equals(field.getFieldTemplate())) {
			// Values from 1 to 59 ms are rejected because integer division would turn them into 0
			// units.
			Preconditions.checkArgument(value.getAsMilliseconds() == 0 || value.getAsMilliseconds() >= 60L,
					"Minimum duration value for PWU is 1/1000 of a minute (60 milliseconds).");
			// Integer division drops the remainder; for example, 90 ms gives 1 unit and 30 ms is
			// lost.
			return value.getAsMilliseconds() / 60L;
		} else {
			return value.getAsMilliseconds();
		}
	}
}
