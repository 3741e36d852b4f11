/*
 * Copies a Duration from source to target, cutting it down to the precision set on the target
 * field. The target field's PRECISION constraint is converted to milliseconds, and the remainder
 * of the duration modulo that step is subtracted. If the step is missing, 1 ms is used, which
 * leaves the value unchanged. A remainder of a minute or more raises a validation exception
 * instead of losing that much time. The reverse transformation is this same copy.
 */
package com.selvovo.internal.hub.transform.duration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.DurationFieldConstraints;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class DurationValueTransformation extends AbstractValueTransformation<Duration, Duration> {
	/**
	 * This limit equals 60,000 ms, the largest remainder applyPrecision will silently drop, less
	 * one millisecond.
	 */
	private static final long MAX_TRUNCATION_AMOUNT_IN_MILLISECONDS = TimeUnit.MILLISECONDS.convert(1,
			TimeUnit.MINUTES);

	public DurationValueTransformation() {
		super("copy-duration", "Copy", ValueType.create(Duration.class), ValueType.create(Duration.class));
	}

	@Override
	@Nullable
	public Duration transform(ValueTransformationContext context, @Nullable Duration value) {
		if (value == null) {
			return null;
		}
		return applyPrecision(context, value);
	}

	@Override
	public Optional<ValueTransformation<Duration, List<Duration>>> getReverseTransformation() {
		// Copying is symmetric, so the same instance serves as both the forward and the reverse
		// step.
		return ReverseTransformations.createReverseSingleToMultiTransformation(this, this);
	}

	/**
	 * Removes any extraneous precision from a {@link Duration} based on the current {@link ValueTransformationContext
	 * context}.
	 */
	static Duration applyPrecision(ValueTransformationContext context, Duration value) {
		// Example with a one-second precision: the step is 1000 ms, so 90,500 ms leaves a
		// remainder of 500 and becomes 90,000 ms.
		long precision = getTargetPrecisionInMilliseconds(context);

		long durationInMilliseconds = value.getAsMilliseconds();
		// remove extraneous precision
		long amountToTruncateInMilliseconds = durationInMilliseconds % precision;
		// Java's % keeps the dividend's sign, so -1500 % 1000 is -500, and subtracting it gives
		// -1000, truncating toward zero. Math.abs applies the limit to negative values too. With a
		// one-hour step, 5,400,000 ms leaves 1,800,000, which throws.
		if (Math.abs(amountToTruncateInMilliseconds) >= MAX_TRUNCATION_AMOUNT_IN_MILLISECONDS) {
			// ensure we don't truncate an arbitrary amount of precision
			throw ValidationStatus.builder()
					.add("Refusing to truncate {0}ms while copying Duration", amountToTruncateInMilliseconds)
					.toException();

		}
		// The result is rebuilt in milliseconds, so any original unit on the input is not carried
		// over.
		return Duration.create(durationInMilliseconds - amountToTruncateInMilliseconds, TimeUnit.MILLISECONDS);
	}

	private static long getTargetPrecisionInMilliseconds(ValueTransformationContext context) {
		// The precision is taken only when the context has a target, that target has a field, and
		// the field's constraints include PRECISION. Precision and unit are combined into one
		// millisecond step; otherwise the step is 1.
		return context
				.getTarget()
				.flatMap(EntityContext::getField)
				.map(Field::getConstraints)
				.filter(c -> c.hasConstraint(DurationFieldConstraints.PRECISION))
				.map(
						constraints -> Duration
								.create(
										constraints.getConfiguration(DurationFieldConstraints.PRECISION)
												.getPrecision(),
										constraints.getConfiguration(DurationFieldConstraints.PRECISION)
												.getPrecisionUnit()).getAsMilliseconds()).orElse(1L);
	}
}
