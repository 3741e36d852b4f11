/*
 * Trace entry for changes detected on a stored artifact. It prints a headline identifying the
 * retrieved artifact by its handle and the artifact itself, then passes the whole delta to a
 * writer from StoredArtifactDeltaWriterFactory bound to the same PrintWriter.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.artifact.StoredArtifactDelta;

import java.io.PrintWriter;
import java.text.MessageFormat;

class StoredArtifactDeltaTraceEvent extends TraceEvent {
	private final StoredArtifactDelta delta;
	private final StoredArtifactDeltaWriterFactory deltaWriterFactory;

	StoredArtifactDeltaTraceEvent(StoredArtifactDeltaWriterFactory deltaWriterFactory, StoredArtifactDelta delta) {
		this.delta = checkNotNull(delta);
		this.deltaWriterFactory = checkNotNull(deltaWriterFactory);
	}

	@Override
	void write(PrintWriter writer) {
		writer.println(MessageFormat.format("Changes detected for artifact {0}",
				describeArtifactIdentifier(delta.getRetrievedArtifact().toHandle(), delta.getRetrievedArtifact())));
		// A new delta writer is created on each write call.
		deltaWriterFactory.create(writer).write(delta);
	}
}
