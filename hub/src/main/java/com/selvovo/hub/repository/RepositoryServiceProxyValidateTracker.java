package com.selvovo.hub.repository;

import org.springframework.stereotype.Component;

@Component
public class RepositoryServiceProxyValidateTracker {
	/**
	 * The flag is per thread, so skipping on one thread never affects validation on others.
	 */
	private final ThreadLocal<Boolean> contextHolder = new ThreadLocal<>();

	/**
	 * Ensure that all subsequent attempts to validate the connection will actually be skipped
	 * <p>
	 * Use with caution - the subsequent validation would need to be executed later to validate the connection, or else
	 * we'd be potentially ignoring invalid connection data.
	 */
	public void initializeSkippingValidation() {
		// Must be paired with uninitializeSkippingValidation in a finally block, or pooled threads
		// keep skipping validation.
		contextHolder.set(true);
	}

	/**
	 * Should the connection validation be performed on initialization?
	 */
	public boolean shouldValidateConnection() {
		// An unset flag means validate, so threads that never called initialize always validate.
		return !(Boolean.TRUE.equals(contextHolder.get()));
	}

	/**
	 * Revert to the default state, where any initialization attempts will perform connection validation
	 */
	public void uninitializeSkippingValidation() {
		contextHolder.remove();
	}
}
