/*
 * Formats Date values into the item's date-time text on the way out; no reverse conversion is
 * given here.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class InnovatorDateValueConverter implements ToModelValueConverter<Date, String> {

	/**
	 * The pattern stops at seconds and carries no zone offset or milliseconds.
	 */
	private static final Dates DATE_TIME_FORMAT = Dates.newDatesBuilder()
			.withPatterns("yyyy-MM-dd'T'HH:mm:ss").create();

	@Override
	public @Nullable String toModelValue(Entity workingCopy, Field<Date> field, Date value) {
		return DATE_TIME_FORMAT.format(value);
	}
}
