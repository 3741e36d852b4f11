package com.selvovo.hub.configuration.spi;

/**
 * Represents a precondition that must be satisfied before Hub configuration changes can be applied, created, or
 * deleted.
 */
public interface ConfigurationChangePrecondition {
	/**
	 * This is expected to throw when the precondition fails; returning normally means the change
	 * may go ahead.
	 */
	void test();

}
