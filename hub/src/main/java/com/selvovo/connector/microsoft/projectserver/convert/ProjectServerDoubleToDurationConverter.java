/*
 * Turns a Double count of milliseconds into a Duration for the entity.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Duration;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerDoubleToDurationConverter implements ToEntityValueConverter<Double, Duration> {

	@Override
	public @Nullable
	Duration toEntityValue(Entity entity, Field<Duration> field, Double value) {
		// longValue truncates toward zero, so 1.9 becomes a duration of 1 ms.
		return Duration.create(value.longValue(), TimeUnit.MILLISECONDS);
	}
}
