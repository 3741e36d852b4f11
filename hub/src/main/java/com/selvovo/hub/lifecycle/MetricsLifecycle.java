/*
 * Contract with a single initialize hook and no stop hook.
 */
package com.selvovo.hub.lifecycle;

public interface MetricsLifecycle {
	void initialize();
}
