/*
 * Single-method callback for one kind of processing lifecycle event, usable as a lambda.
 */
package com.selvovo.hub.lifecycle;

import com.selvovo.hub.lifecycle.events.ProcessingLifecycleEvent;

@FunctionalInterface
public interface ProcessingLifecycleListener<T extends ProcessingLifecycleEvent> {
	public void onProcessingLifecycleEvent(T event);
}
