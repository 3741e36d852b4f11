package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The scan status of a site comes as an object; its "status" text is shown, or nothing when it has none.
 */
@SuppressWarnings("rawtypes")
public class SentinelDastScanStatusConverter implements ToEntityValueConverter<Map, String> {

	@Override
	public @Nullable String toEntityValue(Entity from, Field<String> to, Map fromValue) {
		// Only the "status" key is read. A status that is not text is shown through its toString.
		Object status = fromValue.get("status");
		return status == null ? null : status.toString();
	}
}
