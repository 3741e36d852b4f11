/*
 * Contract for services that need initialization, with a stop hook that does nothing unless
 * overridden.
 */
package com.selvovo.hub.lifecycle;

public interface ApplicationServiceLifecycle {
	void initialize();

	default void stop() {
		// do nothing
	};
}
