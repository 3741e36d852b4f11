package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

import java.security.SecureRandom;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Strategy selection for delay between processing attempts of an {@link ArtifactEvent}.
 *
 */

public abstract class ProcessingDelayStrategy {


	private static final long SHORT_PROCESSING_DELAY_CONSTANT_FACTOR = TimeUnit.SECONDS.toMillis(5);

	private static final SecureRandom RANDOM = new SecureRandom();

	private static class ExponentialBackoffDelayStrategy extends ProcessingDelayStrategy {
		private static final long PROCESSING_DELAY_EXPONENT = 4;
		private static final long PROCESSING_DELAY_INCREMENT = TimeUnit.SECONDS.toMillis(1);
		private static final long PROCESSING_COUNT_THRESHOLD = 20;
		private static final long PROCESSING_DELAY_MIN = TimeUnit.SECONDS.toMillis(30);

		/**
		 * Example: count 2 gives 30s + 2^4 * 1s = 46s; count 3 gives 111s; counts above 20 jump to
		 * the storage maximum.
		 */
		@Override
		public long calculateProcessingDelay(long processingCount, Optional<Long> retryHint) {
			if (processingCount > PROCESSING_COUNT_THRESHOLD) {
				return ArtifactEventStorageEntry.SCHEDULING_DELAY_MAX_MILLIS;
			}

			long standardDelay = PROCESSING_DELAY_MIN
					+ (long) (Math.pow(processingCount, PROCESSING_DELAY_EXPONENT) * PROCESSING_DELAY_INCREMENT);

			if (retryHint.isPresent()) {
				return adjustDelayUsingRetryHint(standardDelay, processingCount, retryHint.get());
			} else {
				return standardDelay;
			}
		}

		// If the retry-after hint is not higher than the standard delay, we try it but slowly back off.
		private long adjustDelayUsingRetryHint(long standardDelay, long processingCount, long retryHint) {
			// Exponential backoff for hints lower than the standard delay during the first attempts
			if (retryHint < standardDelay && processingCount < 3) {
				// Use the hint with exponential backoff added
				long delayBasedOnRetryHint = (long) (Math.pow(processingCount, 3) * retryHint);
				// Return the lesser of the backoff adjusted hint or the standard delay
				return Math.min(delayBasedOnRetryHint, standardDelay);
			} else {
				// Use the hint if it is greater than our standard delay
				return Math.max(retryHint, standardDelay);
			}
		}
	}

	private static class ConstantDelayStrategy extends ProcessingDelayStrategy {
		private final long delay;

		public ConstantDelayStrategy(long delay) {
			this.delay = delay;
		}

		@Override
		public long calculateProcessingDelay(long processingCount, Optional<Long> retryHint) {
			return delay;
		}
	}

	public static ProcessingDelayStrategy withExponentialBackoff() {
		return new ExponentialBackoffDelayStrategy();
	}

	public static ProcessingDelayStrategy withConstantDelay(long delay) {
		// Negative delays are rejected; zero is allowed.
		Preconditions.checkArgument(delay >= 0L);
		return new ConstantDelayStrategy(delay);
	}

	public abstract long calculateProcessingDelay(long processingCount, Optional<Long> retryHint);

	public long calculateShortProcessingDelay() {
		// Jitter in [0, 5s), giving a total short delay between 5s and just under 10s. The
		// remainder is taken before abs, so Long.MIN_VALUE cannot reach abs.
		long randomComponent = Math.abs(RANDOM.nextLong() % SHORT_PROCESSING_DELAY_CONSTANT_FACTOR);
		return SHORT_PROCESSING_DELAY_CONSTANT_FACTOR + randomComponent;
	}
}
