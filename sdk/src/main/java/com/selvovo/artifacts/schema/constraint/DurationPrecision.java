package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link DurationFieldConstraints#PRECISION}: the field keeps values in steps of
 * {@code precision} {@code precisionUnit}s, e.g. 15 minutes.
 */
public final class DurationPrecision {

	private final long precision;

	private final TimeUnit precisionUnit;

	/**
	 * The unit is null-checked; the step count is stored as given.
	 */
	public DurationPrecision(long precision, TimeUnit precisionUnit) {
		this.precision = precision;
		this.precisionUnit = Preconditions.checkNotNull(precisionUnit);
	}

	public long getPrecision() {
		return precision;
	}

	public TimeUnit getPrecisionUnit() {
		return precisionUnit;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof DurationPrecision)) {
			return false;
		}
		DurationPrecision other = (DurationPrecision) obj;
		// Step and unit are compared separately, not converted. 1 HOURS and 60 MINUTES are unequal
		// configurations, though they span the same time.
		return precision == other.precision && precisionUnit == other.precisionUnit;
	}

	@Override
	public int hashCode() {
		return Objects.hash(precision, precisionUnit);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(DurationPrecision.class)
				.add("precision", precision).add("precisionUnit", precisionUnit).toString();
	}
}
