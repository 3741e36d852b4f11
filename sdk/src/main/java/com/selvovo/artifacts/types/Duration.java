package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An immutable amount of time, held in milliseconds. Conversions to coarser units truncate.
 */
public final class Duration {

	/**
	 * Can be negative; create() does not check the sign.
	 */
	private final long milliseconds;

	private Duration(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public static Duration create(long amount, TimeUnit unit) {
		Preconditions.checkNotNull(unit, "Must provide a unit");
		// toMillis clamps to Long.MAX_VALUE or Long.MIN_VALUE on overflow instead of failing, and
		// finer units truncate: 1500 microseconds give 1 ms.
		return new Duration(unit.toMillis(amount));
	}

	/** The sum of this duration and the given one. */
	public Duration add(Duration other) {
		// Throws ArithmeticException on overflow instead of wrapping around.
		return new Duration(Math.addExact(milliseconds, other.milliseconds));
	}

	public long getAsMilliseconds() {
		return milliseconds;
	}

	public long getAsSeconds() {
		// Truncates toward zero: 1999 ms give 1 s, -1999 ms give -1 s.
		return TimeUnit.MILLISECONDS.toSeconds(milliseconds);
	}

	public long getAsMinutes() {
		return TimeUnit.MILLISECONDS.toMinutes(milliseconds);
	}

	public long getAsHours() {
		return TimeUnit.MILLISECONDS.toHours(milliseconds);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof Duration && ((Duration) obj).milliseconds == milliseconds;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(milliseconds);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(Duration.class).add("milliseconds", milliseconds).toString();
	}
}
