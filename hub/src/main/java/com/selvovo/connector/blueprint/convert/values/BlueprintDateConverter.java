package com.selvovo.connector.blueprint.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.blueprint.BlueprintConstants;
import com.selvovo.connector.blueprint.BlueprintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Converts Blueprint date strings to dates and back: date fields use the date-only format, all
 * other date fields the full timestamp format, both in UTC.
 */
public class BlueprintDateConverter implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {

	@Override
	public Date toEntityValue(Entity from, Field<Date> to, String fromValue) {
		return BlueprintUtils.parseDate(fromValue, getPattern(to));
	}

	@Override
	public String toModelValue(Entity from, Field<Date> field, Date value) {
		// A new format per call, since SimpleDateFormat is not thread-safe. UTC matches parsing,
		// so a value read and written back keeps its text.
		SimpleDateFormat format = new SimpleDateFormat(getPattern(field));
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(value);
	}

	private static String getPattern(Field<Date> field) {
		FieldConstraints constraints = field.getConstraints();
		// Only a precision of exactly DAYS selects the date-only format. Fields without a
		// precision constraint, or with a finer one, use the full timestamp.
		boolean dateOnly = constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() == TimeUnit.DAYS;
		return dateOnly ? BlueprintConstants.BLUEPRINT_DATE_FORMAT : BlueprintConstants.BLUEPRINT_DATETIME_FORMAT;
	}
}
