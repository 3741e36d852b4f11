package com.selvovo.internal.hub.artifactevent.sql;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class AbortedSearchesTruncationDateTracker {
	private final AtomicReference<LocalDate> previousTruncation = new AtomicReference<>();

	/**
	 * Keeps track of what day was the last time this method was called <br>
	 *
	 * @return a boolean indicating whether this method had not yet been called today
	 */
	public boolean updateIfNotTruncatedToday() {
		LocalDate today = getLocalDate();
		// getAndSet both records today and returns the previous day in one atomic step, so only
		// one of several concurrent callers on a new day gets true. The first call ever compares
		// against null and returns true.
		return !today.equals(previousTruncation.getAndSet(today));
	}

	/**
	 * 
	 * @return the date of the current UTC day
	 */
	LocalDate getLocalDate() {
		// Fixed to UTC, so the day boundary does not move with the server time zone.
		return Instant.now().atZone(ZoneOffset.UTC).toLocalDate();
	}

}
