/*
 * Concrete subclass of ArtifactHandleWithSummary that adds nothing and passes all four values to
 * the superclass. Location and label may be null; the handle and formatted id fall under the
 * package's non-null default.
 */
package com.selvovo.internal.hub.repository.artifact;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

public class DefaultArtifactHandleWithSummary extends ArtifactHandleWithSummary {

    public DefaultArtifactHandleWithSummary(ArtifactHandle artifactHandle, String formattedId,
            @Nullable URI location, @Nullable String label) {
        super(artifactHandle, formattedId, location, label);
    }

}
