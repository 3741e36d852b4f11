/*
 * Reads and writes a boolean safe-mode flag kept in system properties, and treats an absent value
 * as false. set writes the property and logs a message only when the requested value differs from
 * the current one, so repeating the same value does nothing.
 */
package com.selvovo.hub.lifecycle;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SafeMode {
	private static final SystemPropertyKey<Boolean> SAFEMODE = SystemPropertyKey.booleanProperty("tasktop.safemode");
	private final SystemProperties systemProperties;
	private final Logger logger = LoggerFactory.getLogger(SafeMode.class);

	/**
	 * The constructor is package-private, and Spring supplies SystemProperties through its only
	 * constructor; a null argument fails at once with NullPointerException.
	 */
	SafeMode(SystemProperties systemProperties) {
		this.systemProperties = checkNotNull(systemProperties);
	}

	public boolean get() {
		return systemProperties.getProperty(SAFEMODE).orElse(false);
	}

	public void set(boolean safeMode) {
		boolean originalSafeMode = get();
		if (safeMode != originalSafeMode) {
			systemProperties.setProperty(SAFEMODE, safeMode);
			logSafeModeChanged(safeMode);
		}
	}

	private void logSafeModeChanged(boolean safeMode) {
		if (safeMode) {
			logger.info("Tasktop is now running in safe mode");
		} else {
			logger.info("Tasktop is no longer running in safe mode");
		}
	}
}
