/*
 * Marker event for processing initialization, carrying no data.
 */
package com.selvovo.hub.lifecycle.events;

public class ProcessingLifecycleInitializeEvent implements ProcessingLifecycleEvent {
	// empty class
}
