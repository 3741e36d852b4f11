package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link DateTimeFieldConstraints#PRECISION}: the unit to which the field keeps values, e.g.
 * {@link TimeUnit#DAYS} for a date without time.
 */
public final class DateTimePrecision {

	private final TimeUnit precision;

	public DateTimePrecision(TimeUnit precision) {
		// Null is rejected here, so equals and hashCode never meet a null unit.
		this.precision = Preconditions.checkNotNull(precision);
	}

	public TimeUnit getPrecision() {
		return precision;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof DateTimePrecision)) {
			return false;
		}
		DateTimePrecision other = (DateTimePrecision) obj;
		// TimeUnit is an enum, so == compares it fully; DAYS and HOURS are never equal
		// configurations.
		return precision == other.precision;
	}

	@Override
	public int hashCode() {
		return Objects.hash(precision);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(DateTimePrecision.class).add("precision", precision).toString();
	}
}
