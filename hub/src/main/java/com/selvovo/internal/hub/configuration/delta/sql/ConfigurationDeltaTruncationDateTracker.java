/*
 * Reports whether a new UTC day has begun since the previous call, keeping the last date seen in
 * an atomic reference.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaTruncationDateTracker {

	private final AtomicReference<LocalDate> previousTruncation;

	public ConfigurationDeltaTruncationDateTracker() {
		previousTruncation = new AtomicReference<>();
	}

	boolean updateIfNotTruncatedToday() {
		LocalDate today = getLocalDate();
		// getAndSet stores today and returns the previous date in one atomic step, so only the
		// first call of a UTC day sees a different date and returns true. The very first call
		// compares against null and also returns true.
		return !today.equals(previousTruncation.getAndSet(today));
	}

	LocalDate getLocalDate() {
		return Instant.now().atZone(ZoneOffset.UTC).toLocalDate();
	}
}
