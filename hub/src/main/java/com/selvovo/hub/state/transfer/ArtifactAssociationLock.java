package com.selvovo.hub.state.transfer;

import com.selvovo.artifacts.validation.ValidationStatus;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/**
 * Counting lock: the first caller moves the count from 0 to 1 and proceeds, any later caller sees
 * a positive count and is refused.
 */
@Component
public class ArtifactAssociationLock {

	private final AtomicInteger lockAccessCount = new AtomicInteger(0);

	/**
	 * Locks the creation/export of events and artifact associations. Throws if the lock is already held. Every call,
	 * including one that throws, has to be matched by a call to {@link #unlock()}.
	 *
	 */
	public void lock() {
		// The increment happens even when the call then throws, which is why every lock call needs
		// a matching unlock.
		int count = lockAccessCount.getAndIncrement();

		if (count > 0) {
			throw ValidationStatus
					.builder()
					.add("An artifact pair import or export is currently in progress. Please retry again later.")
					.toException();
		}
	}

	/**
	 * Unlocks the creation/export of events and artifact associations.
	 */
	public void unlock() {
		// Never drops below zero, so an extra unlock cannot leave the count negative and let two
		// holders in at once.
		lockAccessCount.getAndUpdate(i -> i > 0 ? i - 1 : i);
	}

	/**
	 * Package-private accessor exposing the current count.
	 */
	int getLockCount() {
		return lockAccessCount.get();
	}

}
