/*
 * Converts a Duration into a Double count of days by dividing its hour count by 24 and rounding to
 * two decimal places; a null Duration gives null.
 */
package com.selvovo.internal.hub.transform.duration;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DurationToDoubleDaysValueTransformation extends AbstractValueTransformation<Duration, Double> {
	public DurationToDoubleDaysValueTransformation() {
		super("duration-to-double-days", "Duration to Double (Days)", ValueType.create(Duration.class),
				ValueType.create(Double.class));
	}

	@Override
	@Nullable
	public Double transform(ValueTransformationContext context, @Nullable Duration value) {
		if (value == null) {
			return null;
		}

		Long valueInHours = value.getAsHours();

		// Dividing by 24.0 makes this a floating-point division, so 36 hours gives 1.5; a long
		// division by 24 would drop the fraction.
		Double valueInDays = valueInHours / 24.0;

		return truncateToTwoDecimalPlaces(valueInDays);
	}

	private double truncateToTwoDecimalPlaces(Double valueInDays) {
		// Math.round rounds to the nearest hundredth, with halves going up: 25 hours is 1.041666
		// days, times 100 is 104.17, which rounds to 104, giving 1.04.
		return Math.round(valueInDays * 100D) / 100D;
	}
}
