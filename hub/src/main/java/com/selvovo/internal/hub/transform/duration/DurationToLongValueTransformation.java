/*
 * Exposes a Duration as its length in milliseconds, and returns null for null. It also offers a
 * reverse transformation built from LongToDurationValueTransformation, so a Long target value can
 * be turned back into Durations of the source type.
 */
package com.selvovo.internal.hub.transform.duration;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;
import com.selvovo.internal.hub.transform.number.LongToDurationValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DurationToLongValueTransformation extends AbstractValueTransformation<Duration, Long> {
	public DurationToLongValueTransformation() {
		super("duration-to-long-milliseconds", "Duration to Long (Milliseconds)", ValueType.create(Duration.class),
				ValueType.create(Long.class));
	}

	@Override
	@Nullable
	public Long transform(ValueTransformationContext context, @Nullable Duration value) {
		if (value == null) {
			return null;
		}
		return value.getAsMilliseconds();
	}

	@Override
	public Optional<ValueTransformation<Long, List<Duration>>> getReverseTransformation() {
		// The forward transformation (this) is paired with a new Long-to-Duration transformation.
		// ReverseTransformations wraps the pair so that the reverse yields a List of Durations
		// rather than a single value.
		return ReverseTransformations.createReverseSingleToMultiTransformation(this,
				new LongToDurationValueTransformation());
	}

}
