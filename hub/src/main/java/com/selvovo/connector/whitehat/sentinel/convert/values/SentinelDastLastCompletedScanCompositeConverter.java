package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.whitehat.sentinel.model.SentinelDastAsset;

import java.time.OffsetDateTime;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

/**
 * When the last scan of a site completed, read from its ISO 8601 "lastCompletedScan" time; null when the site was
 * never scanned.
 */
public class SentinelDastLastCompletedScanCompositeConverter implements ToEntityValueConverter<SentinelDastAsset, Date> {

	@Override
	public @Nullable Date toEntityValue(Entity from, Field<Date> to, SentinelDastAsset fromValue) {
		String completed = fromValue.getString("lastCompletedScan");
		// An empty string also counts as never scanned. The offset is applied, so 10:00+02:00
		// becomes 08:00 UTC. Text without an offset throws DateTimeParseException.
		return completed == null || completed.isEmpty() ? null
				: Date.from(OffsetDateTime.parse(completed).toInstant());
	}
}
