/*
 * Contract exposing a single stop operation with no initialize counterpart.
 */
package com.selvovo.hub.lifecycle;

public interface ApplicationServiceLifecycleManager {
	void stop();
}
