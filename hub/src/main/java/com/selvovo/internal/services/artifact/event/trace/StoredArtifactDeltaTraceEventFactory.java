/*
 * Spring-managed factory that creates StoredArtifactDeltaTraceEvent instances for a delta,
 * supplying the shared StoredArtifactDeltaWriterFactory. The service calls it only for deltas that
 * have changed fields.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.hub.artifact.StoredArtifactDelta;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class StoredArtifactDeltaTraceEventFactory {

	private final StoredArtifactDeltaWriterFactory deltaWriterFactory;

	@Inject
	public StoredArtifactDeltaTraceEventFactory(StoredArtifactDeltaWriterFactory deltaWriterFactory) {
		this.deltaWriterFactory = deltaWriterFactory;
	}

	public StoredArtifactDeltaTraceEvent create(StoredArtifactDelta delta) {
		return new StoredArtifactDeltaTraceEvent(deltaWriterFactory, delta);
	}
}
