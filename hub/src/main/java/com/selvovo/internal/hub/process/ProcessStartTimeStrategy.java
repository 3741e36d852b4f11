/*
 * Computes when a scheduled process may next start: its creation time if it has never been
 * attempted, otherwise its last attempt plus a backoff that grows with the attempt count and is
 * capped at one hour.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.process.ScheduledProcess;

import java.time.Duration;
import java.time.Instant;

import org.springframework.stereotype.Component;

@Component
class ProcessStartTimeStrategy {

	private static final Duration DELAY_INTERVAL = Duration.ofMinutes(5);

	private static final Duration MAX_DELAY_INTERVAL = Duration.ofMinutes(60);

	public Instant startTime(ScheduledProcess process) {
		return process.getLastAttempt()
				.map((Instant instant) -> instant.plus(increment(process.getAttempts())))
				.orElse(process.getCreated());
	}

	/**
	 * Five minutes plus attempts to the fourth power in minutes, capped: 0 gives 5, 1 gives 6, 2
	 * gives 5+16=21, and 3 gives 5+81=86, cut to 60.
	 */
	Duration increment(int attempts) {
		Duration backoff = Duration.ofMinutes((long) Math.pow(attempts, 4));
		Duration delay = DELAY_INTERVAL.plus(backoff);
		if (delay.compareTo(MAX_DELAY_INTERVAL) > 0) {
			delay = MAX_DELAY_INTERVAL;
		}
		return delay;
	}
}
