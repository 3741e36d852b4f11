/*
 * Marker event for the start of processing, carrying no data.
 */
package com.selvovo.hub.lifecycle.events;

public class ProcessingLifecycleStartEvent implements ProcessingLifecycleEvent {
	// empty class
}
