/*
 * Trace entry for a delta written to an artifact. It prints a headline with an action word and an
 * identifier built from the handle and the delta's artifact, then delegates to an
 * ArtifactDeltaWriter on the same PrintWriter for the per-field values.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;

import java.io.PrintWriter;
import java.text.MessageFormat;

class ArtifactTraceEvent extends TraceEvent {
	private final ArtifactHandle handle;
	private final ArtifactDelta delta;
	private final ArtifactDeltaWriterFactory deltaWriterFactory;

	ArtifactTraceEvent(ArtifactDeltaWriterFactory deltaWriterFactory, ArtifactHandle handle, ArtifactDelta delta) {
		this.handle = checkNotNull(handle);
		this.delta = checkNotNull(delta);
		this.deltaWriterFactory = checkNotNull(deltaWriterFactory);
	}

	@Override
	void write(PrintWriter writer) {
		String action = delta.toArtifact().isCreated() ? "Updated" : "Created";
		writer.println(MessageFormat.format("{0} artifact {1}", action,
				describeArtifactIdentifier(handle, delta.toArtifact())));
		// A new delta writer is made on each write call and bound to the writer passed in.
		deltaWriterFactory.create(writer).write(delta);
	}
}
