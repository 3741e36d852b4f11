package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.whitehat.sentinel.model.SentinelDastAsset;

import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The verified open vulnerabilities of a site. The server counts them per rating, e.g. {"urgent": 1, "high": 2},
 * which is shown as "urgent: 1, high: 2"; a single count is shown as it is.
 */
public class SentinelDastOpenVulnerabilitiesCompositeConverter implements ToEntityValueConverter<SentinelDastAsset, String> {

	@Override
	public @Nullable String toEntityValue(Entity from, Field<String> to, SentinelDastAsset fromValue) {
		Object open = fromValue.getValueById("openVulnerabilities");
		// Entries follow the map's own iteration order. An empty map gives an empty string, not
		// null.
		if (open instanceof Map) {
			return ((Map<?, ?>) open).entrySet().stream().map(entry -> entry.getKey() + ": " + count(entry.getValue()))
					.collect(Collectors.joining(", "));
		}
		return open == null ? null : count(open);
	}

	private static String count(@Nullable Object value) {
		// Numbers go through longValue, so a JSON count read as 2.0 shows as 2. Other values print
		// as their text.
		return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
	}
}
