/*
 * Converts a Duration into a Double count of hours by dividing its minute count by 60 and rounding
 * to two decimal places; a null Duration gives null.
 */
package com.selvovo.internal.hub.transform.duration;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DurationToDoubleHoursValueTransformation extends AbstractValueTransformation<Duration, Double> {
	public DurationToDoubleHoursValueTransformation() {
		super("duration-to-double-hours", "Duration to Double (Hours)", ValueType.create(Duration.class),
				ValueType.create(Double.class));
	}

	@Override
	@Nullable
	public Double transform(ValueTransformationContext context, @Nullable Duration value) {
		if (value == null) {
			return null;
		}

		Long valueInMinutes = value.getAsMinutes();

		// Dividing by 60.0 makes this a floating-point division, so 90 minutes gives 1.5 instead
		// of the whole number 1 that a long division would give.
		Double valueInHours = valueInMinutes / 60.0;

		return truncateToTwoDecimalPlaces(valueInHours);
	}

	private double truncateToTwoDecimalPlaces(Double valueInHours) {
		// This rounds rather than truncates: 100 minutes is 1.6666 hours, times 100 is 166.67,
		// which Math.round turns into 167, so the result is 1.67.
		return Math.round(valueInHours * 100D) / 100D;
	}
}
