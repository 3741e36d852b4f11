/*
 * Formats a Duration as a day count string. It reuses the Double-days transformation, which
 * divides hours by 24 and rounds to hundredths, then formats the result with a "#.##" pattern. The
 * reverse parses the string into a Double and then converts that day count back into a Duration,
 * chaining the two steps in a CompositeValueTransformation. ReverseTransformations wraps that
 * composite so it yields a List of Durations.
 */
package com.selvovo.internal.hub.transform.duration;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.CompositeValueTransformation;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.number.DoubleToDurationDaysValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToDoubleValueTransformation;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DurationToStringDaysValueTransformation extends AbstractValueTransformation<Duration, String> {
	public DurationToStringDaysValueTransformation() {
		super("duration-to-string-days", "Duration to String (Days)", ValueType.create(Duration.class),
				ValueType.create(String.class));
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable Duration value) {
		if (value == null) {
			return null;
		}

		DurationToDoubleDaysValueTransformation transformation = new DurationToDoubleDaysValueTransformation();
		// A fresh context is passed instead of the caller's because the days transformation never
		// reads its context.
		Double valueInDays = transformation.transform(ValueTransformationContext.create(), value);
		// "#.##" drops trailing zeros and shows at most two fraction digits, so 1.5 prints as
		// "1.5" and 2.0 prints as "2". The decimal separator comes from the default locale.
		return new DecimalFormat("#.##").format(valueInDays);
	}

	@Override
	public Optional<ValueTransformation<String, List<Duration>>> getReverseTransformation() {
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new CompositeValueTransformation<String, Double, Duration>("Composite",
						new StringToDoubleValueTransformation(), new DoubleToDurationDaysValueTransformation()));
	}
}
