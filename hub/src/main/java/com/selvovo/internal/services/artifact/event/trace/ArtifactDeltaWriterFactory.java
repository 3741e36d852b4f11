/*
 * Spring-managed factory that builds an ArtifactDeltaWriter bound to a caller-supplied
 * PrintWriter, passing along its injected trace writer factory so that every writer shares it.
 */
package com.selvovo.internal.services.artifact.event.trace;

import java.io.PrintWriter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactDeltaWriterFactory {

	private final TraceWriterFactory traceWriterFactory;

	@Inject
	public ArtifactDeltaWriterFactory(TraceWriterFactory traceWriterFactory) {
		this.traceWriterFactory = traceWriterFactory;
	}

	public ArtifactDeltaWriter create(PrintWriter writer) {
		return new ArtifactDeltaWriter(traceWriterFactory, writer);
	}
}
