/*
 * Spring-managed factory that builds ArtifactTraceEvent instances for a handle and delta,
 * supplying the shared ArtifactDeltaWriterFactory so that callers need not inject it.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactTraceEventFactory {

	private final ArtifactDeltaWriterFactory deltaWriterFactory;

	@Inject
	public ArtifactTraceEventFactory(ArtifactDeltaWriterFactory deltaWriterFactory) {
		this.deltaWriterFactory = deltaWriterFactory;
	}

	public ArtifactTraceEvent create(ArtifactHandle handle, ArtifactDelta delta) {
                // A null handle or delta is rejected by the event's constructor, not here.
                return new ArtifactTraceEvent(deltaWriterFactory, handle, delta);
	}
}
