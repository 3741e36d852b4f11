/*
 * Holds a repository's rate-limiting style and the interval between limited calls; Lombok rejects
 * null for either field when constructing, and validate reports an interval that is not strictly
 * positive.
 */
package com.selvovo.hub.repository;

import com.selvovo.artifacts.validation.ValidationStatus;

import java.time.Duration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class RepositorySettingsRateLimit {

	public static final RepositoryRateLimitingStyle DEFAULT_RATE_LIMITING_STYLE = RepositoryRateLimitingStyle.NONE;
	/**
	 * The default interval is 300 milliseconds.
	 */
	public static final Duration DEFAULT_RATE_LIMITING_INTERVAL = Duration.ofMillis(300l);

	@NonNull
	private final RepositoryRateLimitingStyle rateLimitingStyle;

	@NonNull
	private final Duration rateLimitingInterval;

	ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		// Zero is rejected as well as negative values, so Duration.ZERO yields one error; the
		// status is returned rather than thrown.
		if (rateLimitingInterval.isNegative() || rateLimitingInterval.isZero()) {
			status.addError("Rate limiting interval must be positive.");
		}
		return status;
	}

	@Override
	public String toString() {
		// The interval is printed in whole milliseconds, so 1500 microseconds shows as "1 ms".
		return "[" + "rateLimitingStyle=" + rateLimitingStyle + ", " + "rateLimitingInterval=" + rateLimitingInterval.toMillis() + " ms"
				+ "]";
	}

}
