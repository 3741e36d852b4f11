package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.time.Duration;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Limits the requests made to a repository to a rate of requests per unit of time.
 */
public final class ThrottlingSettings {

	/** The unit of time that a rate given alone refers to. */
	public static final Duration DEFAULT_UNIT = Duration.ofMinutes(1);

	private final int rate;
	private final Duration unit;

	private ThrottlingSettings(int rate, Duration unit) {
		// Zero is accepted. The unit is only checked for null, so any Duration passes.
		Preconditions.checkArgument(rate >= 0, "Rate must not be negative");
		this.rate = rate;
		this.unit = Preconditions.checkNotNull(unit, "Must provide a unit");
	}

	/** At most the given number of requests per minute. */
	public static ThrottlingSettings create(int rate) {
		return new ThrottlingSettings(rate, DEFAULT_UNIT);
	}

	/**
	 * Rate and unit are kept as given, with no conversion to a common unit.
	 */
	public static ThrottlingSettings create(int rate, Duration unit) {
		return new ThrottlingSettings(rate, unit);
	}

	/** The number of requests allowed per unit. */
	public int getRate() {
		return rate;
	}

	public Duration getUnit() {
		return unit;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof ThrottlingSettings)) {
			return false;
		}
		ThrottlingSettings other = (ThrottlingSettings) obj;
		// Units compare as Durations, so 60 seconds equals 1 minute. A rate of 60 per hour does
		// not equal 1 per minute.
		return rate == other.rate && unit.equals(other.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rate, unit);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ThrottlingSettings.class).add("rate", rate).add("unit", unit).toString();
	}
}
