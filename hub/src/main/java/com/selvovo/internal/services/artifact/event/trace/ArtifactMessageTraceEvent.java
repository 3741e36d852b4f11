/*
 * Trace entry pairing an artifact with a free-text message. It prints an artifact identifier line,
 * then the message on a second line indented by a tab. Both values must be non-null.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;

import java.io.PrintWriter;
import java.text.MessageFormat;

class ArtifactMessageTraceEvent extends TraceEvent {

	private final Artifact artifact;
	private final String message;

	ArtifactMessageTraceEvent(Artifact artifact, String message) {
		this.artifact = checkNotNull(artifact);
		this.message = checkNotNull(message);
	}

	@Override
	void write(PrintWriter writer) {
		writer.println(MessageFormat.format("artifact {0}", describeArtifactIdentifier(artifact)));
		writer.print("\t");
		writer.println(message);
	}
}
