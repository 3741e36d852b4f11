/*
 * Per-event accumulator holding the integration, the event being processed, and the trace events
 * recorded for it in arrival order. A non-null integration and event are enforced on construction,
 * the list grows through trace, and it is read back only as a snapshot.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.integration.Integration;

import java.util.ArrayList;
import java.util.List;

class ArtifactEventTraceState {
	private final Integration integration;
	private final ArtifactEvent event;
	private final List<TraceEvent> traceEvents = new ArrayList<>();

	public ArtifactEventTraceState(Integration integration, ArtifactEvent event) {
		this.integration = checkNotNull(integration);
		this.event = checkNotNull(event);
	}

	public void trace(TraceEvent event) {
		traceEvents.add(event);
	}

	public Integration getIntegration() {
		return integration;
	}

	public ArtifactEvent getEvent() {
		return event;
	}

	public List<TraceEvent> getTraceEvents() {
		// Returns an immutable copy, so callers cannot change the recorded list.
		// ImmutableList.copyOf throws on null elements, so a null traced event fails here.
		return ImmutableList.copyOf(traceEvents);
	}

	public boolean isEmpty() {
		return traceEvents.isEmpty();
	}
}
