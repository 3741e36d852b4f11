/*
 * Writes a trace of a stored artifact delta. For each changed field, in the retrieved artifact's
 * schema order, it prints the field and then its stored and retrieved values through a new
 * TraceWriter. A field missing from either artifact's schema prints as a null value instead of
 * being read.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.StoredArtifactDelta;

import java.io.PrintWriter;

import org.eclipse.jdt.annotation.Nullable;

class StoredArtifactDeltaWriter {
    private final PrintWriter writer;
    private final TraceWriterFactory traceWriterFactory;

    StoredArtifactDeltaWriter(TraceWriterFactory traceWriterFactory, PrintWriter writer) {
        this.writer = writer;
        this.traceWriterFactory = Preconditions.checkNotNull(traceWriterFactory);
    }

    /**
     * Iterates the retrieved artifact's schema rather than the changed-field set, so output
     * follows schema order and changed fields absent from that schema are skipped.
     */
    public void write(StoredArtifactDelta storedArtifactDelta) {
        storedArtifactDelta.getRetrievedArtifact().getSchema().getFields().stream()
                .filter(field -> storedArtifactDelta.getChangedFields().contains(field))
                .forEach(field -> writeValues(storedArtifactDelta, field));
    }

    private void writeValues(StoredArtifactDelta storedArtifactDelta, Field<?> field) {
        TraceWriter traceWriter = traceWriterFactory.create(writer);
        traceWriter.printDeltaField(field);
        traceWriter.printDeltaOriginalValue(getValueSafely(storedArtifactDelta.getStoredArtifact(), field));
        traceWriter.printDeltaNewValue(getValueSafely(storedArtifactDelta.getRetrievedArtifact(), field));
    }

    @Nullable
    Object getValueSafely(Entity entity, Field<?> field) {
        if (entity.getSchema().getFields().contains(field)) {
            return entity.getAttribute(field);
        }
        return null;
    }
}
