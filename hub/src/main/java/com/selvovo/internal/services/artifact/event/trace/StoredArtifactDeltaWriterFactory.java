/*
 * Spring component that binds the injected TraceWriterFactory to a caller-supplied PrintWriter,
 * returning a new StoredArtifactDeltaWriter on each call so each output gets its own writer.
 */
package com.selvovo.internal.services.artifact.event.trace;

import java.io.PrintWriter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class StoredArtifactDeltaWriterFactory {
    private final TraceWriterFactory traceWriterFactory;

    @Inject
    public StoredArtifactDeltaWriterFactory(TraceWriterFactory traceWriterFactory) {
        this.traceWriterFactory = traceWriterFactory;
    }

    public StoredArtifactDeltaWriter create(PrintWriter writer) {
        return new StoredArtifactDeltaWriter(this.traceWriterFactory, writer);
    }
}
