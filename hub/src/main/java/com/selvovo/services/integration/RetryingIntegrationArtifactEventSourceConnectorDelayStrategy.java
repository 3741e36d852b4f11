package com.selvovo.services.integration;

import java.time.Duration;

/**
 * Retry delays grow quickly at first and are capped at one hour.
 */
class RetryingIntegrationArtifactEventSourceConnectorDelayStrategy {

	/**
	 * Returns a delay of (30 + previousConnectCount^4) seconds, or 1h once previousConnectCount exceeds 7.
	 * @param previousConnectCount the connect count of the previous retry
	 * @return delay
	 */
	Duration getDelay(long previousConnectCount) {
		if (previousConnectCount > 7) {
			return Duration.ofHours(1);
		}
		// For example, 2 gives 30 + 16 = 46 s and 7 gives 30 + 2401 = 2431 s, about 40 min, before
		// the 1 h cap.
		return Duration.ofSeconds(30 + (long) Math.pow(previousConnectCount, 4));
	}
}
