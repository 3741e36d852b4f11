package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Waits until a condition holds, checking it once at first and again after each of the given delays.
 */
public final class GuardedSuspender {

	private final List<Duration> delays;

	private GuardedSuspender(List<Duration> delays) {
		// Copied, so later changes to the caller's list have no effect. Guava rejects null
		// elements.
		this.delays = ImmutableList.copyOf(delays);
	}

	public static GuardedSuspender withDelays(List<Duration> delays) {
		return new GuardedSuspender(delays);
	}

	/**
	 * Returns whether the condition came to hold before the delays ran out.
	 */
	public boolean await(BooleanSupplier condition) {
		// Checked once before any sleep, so an empty delay list means a single check. With delays
		// of 1 s and 2 s there are up to three checks and about 3 s of waiting.
		if (condition.getAsBoolean()) {
			return true;
		}
		for (Duration delay : delays) {
			try {
				Thread.sleep(delay.toMillis());
			} catch (InterruptedException e) {
				// The interrupt flag is restored before throwing, so callers further up still see
				// the interruption.
				Thread.currentThread().interrupt();
				throw new ConnectorInterruptedException(e);
			}
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
