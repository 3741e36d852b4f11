package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Flags the server sends as numbers: 0 is false, anything else true.
 */
public class SentinelIntegerToBooleanConverter implements ToEntityValueConverter<Long, Boolean> {

	@Override
	public @Nullable Boolean toEntityValue(Entity from, Field<Boolean> to, Long fromValue) {
		// fromValue must not be null, as longValue() would throw; negative numbers count as true
		// as well.
		return fromValue.longValue() != 0;
	}
}
