/*
 * Sleeps for a duration whose first part, capped at a limit, ignores interrupts; only the
 * remainder can be interrupted.
 */
package com.selvovo.internal.hub.sync.storage;

import com.google.common.util.concurrent.Uninterruptibles;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
/* package */class SleeperService {

	public void sleepPartiallyInterruptably(Duration sleepFor, Duration uninterruptablyFor) throws InterruptedException {
		// A 90-second sleep with a 60-second cap gives 60 seconds uninterruptible and 30
		// interruptible. A 10-second sleep is fully uninterruptible.
		Duration uninterruptableSleep = (sleepFor.compareTo(uninterruptablyFor) < 0) ? sleepFor : uninterruptablyFor;
		Duration remainingSleep = sleepFor.minus(uninterruptableSleep);

		Uninterruptibles.sleepUninterruptibly(uninterruptableSleep.toMillis(), TimeUnit.MILLISECONDS);
		if (remainingSleep.toMillis() > 0) {
			Thread.sleep(remainingSleep.toMillis());
		}
	}
}
