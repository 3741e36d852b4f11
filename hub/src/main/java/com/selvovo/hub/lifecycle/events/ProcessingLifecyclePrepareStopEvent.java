/*
 * Marker event sent before processing stops, carrying no data.
 */
package com.selvovo.hub.lifecycle.events;

public class ProcessingLifecyclePrepareStopEvent implements ProcessingLifecycleEvent {
	// empty class
}
