/*
 * Turns a v3 numeric value into a duration read as milliseconds; longValue() drops any fraction
 * toward zero, so 1500.9 becomes 1500 ms.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Duration;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3DurationDoubleValueConverter implements ToEntityValueConverter<Double, Duration> {

	@Override
	@Nullable
	public Duration toEntityValue(Entity entity, Field<Duration> field, Double value) {
		return Duration.create(value.longValue(), TimeUnit.MILLISECONDS);
	}

}
