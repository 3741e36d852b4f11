/*
 * Holds the instant at which verbose logging expires, set by constructor or setter; the
 * no-argument constructor leaves it null.
 */
package com.selvovo.services.rest.model;

import java.time.Instant;

public class RestLoggingSettings {
	private Instant verboseExpiry;

	public RestLoggingSettings() {
	}

	public RestLoggingSettings(Instant verboseExpiry) {
		this.verboseExpiry = verboseExpiry;
	}

	public Instant getVerboseExpiry() {
		return verboseExpiry;
	}

	public void setVerboseExpiry(Instant verboseExpiry) {
		this.verboseExpiry = verboseExpiry;
	}

}
