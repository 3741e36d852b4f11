package com.selvovo.hub.lifecycle.events;

/**
 * Marker type for lifecycle events given to listeners.
 */
public interface ProcessingLifecycleEvent {
	// empty interface
}
