/*
 * Immutable value describing one found artifact: its handle, formatted id and revision. The two
 * factories are the only way to build one, and the PartialArtifact overload reads the three values
 * off the artifact and passes them through the checked factory, so every instance has non-null
 * fields. Equality and hashing cover all three fields, so the same handle at a different revision
 * is a different result.
 */
package com.selvovo.hub.referenced.artifacts;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.Revision;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An attempt at finding an {@link Artifact} with a configured {@link SearchDefinition}.
 * 
 */
public class ArtifactSearchResult {

    public static ArtifactSearchResult create(PartialArtifact partialArtifact) {
        Preconditions.checkNotNull(partialArtifact, "Must provide a partialArtifact");
        // The formatted id is read with getAttributeChecked on FORMATTED_ID and the revision
        // straight from the partial artifact; the other factory then null-checks both.
        return create(partialArtifact.toHandle(),
                partialArtifact.getAttributeChecked(ArtifactFields.FORMATTED_ID),
                partialArtifact.getRevision());
    }

    public static ArtifactSearchResult create(ArtifactHandle handle, String formattedId, Revision revision) {
        Preconditions.checkNotNull(handle, "Must provide a handle");
        Preconditions.checkNotNull(formattedId, "Must provide a formattedId");
        Preconditions.checkNotNull(revision, "Must provide a revision");
        return new ArtifactSearchResult(handle, formattedId, revision);
    }

    private final ArtifactHandle artifactHandle;
    private final String formattedId;
    private final Revision revision;

    private ArtifactSearchResult(ArtifactHandle handle, String formattedId, Revision revision) {
        super();
        this.artifactHandle = handle;
        this.formattedId = formattedId;
        this.revision = revision;
    }

    public ArtifactHandle getArtifactHandle() {
        return artifactHandle;
    }

    public String getFormattedId() {
        return formattedId;
    }

    public Revision getRevision() {
        return revision;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof is false for null, so null is rejected here without a separate check.
        if (!(obj instanceof ArtifactSearchResult)) {
            return false;
        }
        ArtifactSearchResult other = (ArtifactSearchResult) obj;
        return Objects.equals(artifactHandle, other.artifactHandle)
                && Objects.equals(formattedId, other.formattedId)
                && Objects.equals(revision, other.revision);
    }

    @Override
    public int hashCode() {
        return Objects.hash(artifactHandle, formattedId, revision);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ArtifactSearchResult.class)
                .add("formattedId", formattedId)
                .add("artifactHandle", artifactHandle.getDisplayString())
                .add("revision", revision)
                .toString();
    }

}
