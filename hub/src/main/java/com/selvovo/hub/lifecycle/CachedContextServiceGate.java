/*
 * Lets processing through only when the incoming context shares nothing with a context that a
 * subclass computes and that is cached for a fixed, positive time-to-live. canProcess asks
 * shouldComputeValue whether the cache is empty or expired, recomputes through computeContext if
 * so, and then tests the intersection. Expiry is held as an atomic next-load instant. Once a value
 * is cached, among concurrent callers that see it expired only the one whose compare-and-set
 * succeeds recomputes. invalidateCache moves that instant into the past, so the next call
 * recomputes.
 */
package com.selvovo.hub.lifecycle;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContext;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;

public abstract class CachedContextServiceGate implements ServiceGate {
	private final AtomicReference<Instant> nextLoadTime = new AtomicReference<>(initializationTime());
	private final AtomicReference<HubContext> cachedContext = new AtomicReference<>();
	private final Duration timeToLive;

	protected CachedContextServiceGate(Duration timeToLive) {
		this.timeToLive = checkNotNull(timeToLive, "Must provide timeToLive");
		checkArgument(timeToLive.toMillis() > 0, "timeToLive must be positive");
	}

	@Override
	public boolean canProcess(HubContext context) {
		if (shouldComputeValue()) {
			cachedContext.set(checkNotNull(computeContext()));
		}
		return cachedContext.get().intersection(context).isEmpty();
	}

	protected abstract HubContext computeContext();

	protected Duration getTimeToLive() {
		return timeToLive;
	}

	public void invalidateCache() {
		nextLoadTime.set(initializationTime());
	}

	private boolean shouldComputeValue() {
		Instant nextTime, loadTime;
		do {
			Instant now = Instant.now();
			nextTime = now.plus(timeToLive);

			// An empty cache skips the compare-and-set, so several concurrent first calls may each
			// compute a context.
			if (cachedContext.get() == null) {
				nextLoadTime.set(nextTime);
				return true;
			}

			loadTime = nextLoadTime.get();
			if (now.isBefore(loadTime)) {
				return false;
			}
		} while (!nextLoadTime.compareAndSet(loadTime, nextTime));
		return true;
	}

	private Instant initializationTime() {
		return Instant.now().minusSeconds(1);
	}
}
