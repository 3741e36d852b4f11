/*
 * Formats a Date as an ISO 8601 string, choosing either a full date-time pattern or a date-only
 * pattern. The choice comes from the source field's constraints. A date-time precision of days
 * selects the date-only pattern. Any other precision, no precision constraint, or no source field
 * at all keeps the time part. The formatter is built by the string-to-date counterpart, which also
 * serves as the reverse transformation.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DateToStringIso8601ValueTransformation extends AbstractValueTransformation<Date, String> {

	public DateToStringIso8601ValueTransformation() {
		super("date-to-string-iso-8601", "Date/Time to String (ISO 8601)", ValueType.create(Date.class),
				ValueType.create(String.class));
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable Date value) throws ValidationException {
		// A null date passes through as null, so no context lookup happens for missing values.
		if (value == null) {
			return null;
		}
		return formatDate(context, Preconditions.checkNotNull(value));
	}

	@Override
	public Optional<ValueTransformation<String, List<Date>>> getReverseTransformation() {
		// The reverse direction yields a list of dates, so the single-to-multi helper wraps the
		// string-to-date parser.
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new StringToDateIso8601ValueTransformation());
	}

	private String formatDate(ValueTransformationContext context, Date value) {
		boolean hasTimeComponent = hasTimeComponent(context);

		final String format;
		// The time pattern writes milliseconds and a numeric zone offset via Z, while the
		// date-only pattern drops every time field.
		if (hasTimeComponent) {
			format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
		} else {
			format = "yyyy-MM-dd";
		}
		// Both patterns go through the getDateFormat method of the string-to-date counterpart, so
		// this output is formatted by the same method the parsing direction uses.
		return StringToDateIso8601ValueTransformation.getDateFormat(format).format(value);
	}

	private static boolean hasTimeComponent(ValueTransformationContext context) {
		Optional<FieldConstraints> constraints = context.getSource().flatMap(EntityContext::getField).map(Field::getConstraints);
		// If the context has no source, the source has no field, or the field has no constraints,
		// this falls back to true, so a date of unknown precision keeps its time part.
		return constraints.map(precisionIncludesTime()).orElse(true);
	}

	private static Function<FieldConstraints, Boolean> precisionIncludesTime() {
		// Only a precision of exactly DAYS turns the time part off; HOURS, SECONDS or any other
		// unit keeps it.
		return c -> !c.hasConstraint(DateTimeFieldConstraints.PRECISION)
				|| c.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() != TimeUnit.DAYS;
	}
}
