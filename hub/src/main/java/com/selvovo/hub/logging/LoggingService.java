package com.selvovo.hub.logging;

import java.time.Instant;

public interface LoggingService {

	/**
	 * Time at which verbose logging ends.
	 */
	void setVerboseLoggingExpiry(Instant expires);
	Instant getVerboseLoggingExpiry();
	
	/**
	 * Re initialize log4j based on current NORMAL and VERBOSE logging extra configuration parameters
	 */
	void initialize();
}
