/*
 * Base type for trace events: subclasses print themselves to a PrintWriter, and shared helpers
 * build an artifact label from its handle, prefixed by the formatted ID when the schema has that
 * standard field.
 */
package com.selvovo.internal.services.artifact.event.trace;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.StandardFields;

import java.io.PrintWriter;
import java.text.MessageFormat;

abstract class TraceEvent {
    abstract void write(PrintWriter writer);

    String describeArtifactIdentifier(ArtifactHandle artifactHandle, PartialArtifact artifact) {
        if (artifact.getSchema().hasField(StandardFields.FORMATTED_ID)) {
            return MessageFormat.format("{0} {1}", artifact.getAttribute(StandardFields.FORMATTED_ID), artifactHandle.toString());
        }

        return artifactHandle.toString();
    }

    /**
     * Convenience overload that uses the artifact's own handle.
     */
    String describeArtifactIdentifier(Artifact artifact) {
        return describeArtifactIdentifier(artifact.toHandle(), artifact);
    }
}
