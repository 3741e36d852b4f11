/*
 * Formats dates for the model as text in a fixed pattern with second precision, using one shared
 * Dates instance.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaDateConverter implements ToModelValueConverter<Date, String> {

	/**
	 * The trailing Z is quoted, so it is written as a literal letter and is not produced from a
	 * time zone.
	 */
	public static final Dates DATE_FORMAT = Dates.newDatesBuilder().withPatterns("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.create();

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<Date> field, Date value) {
		return DATE_FORMAT.format(value);
	}

}
