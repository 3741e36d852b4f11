/*
 * Marker event for the stop of processing, carrying no data.
 */
package com.selvovo.hub.lifecycle.events;

public class ProcessingLifecycleStopEvent implements ProcessingLifecycleEvent {
	// empty class
}
