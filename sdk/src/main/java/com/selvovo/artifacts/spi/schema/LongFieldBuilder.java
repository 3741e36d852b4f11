package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.constraint.LongFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LongMaxValue;

import java.util.Comparator;

/**
 * Builds fields of whole numbers.
 */
public class LongFieldBuilder extends FieldBuilder<Long, LongFieldBuilder> {

	static final FieldConstraint<ValueRange<Long>> RANGE = FieldConstraint.create("long.range");

	LongFieldBuilder() {
		super(Long.class, null, false);
	}

	public LongFieldBuilder minValue(long minValue) {
		// Keeps any maximum already set, so the bounds may be set in either order: maxValue(10)
		// then minValue(1) gives [1, 10].
		return constraint(RANGE,
				ValueRange.withMin(getConstraint(RANGE), Long.class, Comparator.naturalOrder(), minValue));
	}

	public LongFieldBuilder maxValue(long maxValue) {
		constraint(LongFieldConstraints.MAX_VALUE, new LongMaxValue(maxValue));
		// Keeps any minimum already set; the range is rebuilt on each call, not changed in place.
		return constraint(RANGE,
				ValueRange.withMax(getConstraint(RANGE), Long.class, Comparator.naturalOrder(), maxValue));
	}
}
