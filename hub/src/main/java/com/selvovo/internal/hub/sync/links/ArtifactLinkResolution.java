/*
 * Immutable outcome of resolving one artifact link: a status plus an optional original and an
 * optional resolved link. The private constructor means the valid combinations are exactly those
 * built by the static factories.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Optional;

public class ArtifactLinkResolution {

    public static enum Status {
        RESOLVED, UNRESOLVED, AMBIGUOUS
    }

    /**
     * Both links are required, since Optional.of also rejects a null original.
     */
    public static ArtifactLinkResolution createResolved(ArtifactLink original, ArtifactLink resolved) {
        return new ArtifactLinkResolution(Status.RESOLVED, Optional.of(original),
                Optional.of(Preconditions.checkNotNull(resolved)));
    }

    public static ArtifactLinkResolution createUnresolved(ArtifactLink original) {
        return new ArtifactLinkResolution(Status.UNRESOLVED, Optional.of(original), Optional.empty());
    }

    public static ArtifactLinkResolution createAmbiguous(ArtifactLink original) {
        return new ArtifactLinkResolution(Status.AMBIGUOUS, Optional.of(original), Optional.empty());
    }

    /**
     * Resolved without a target: the link was accounted for but maps to no artifact.
     */
    public static ArtifactLinkResolution createResolvedToEmpty(ArtifactLink original) {
        return new ArtifactLinkResolution(Status.RESOLVED, Optional.of(original), Optional.empty());
    }

    /**
     * Resolved with no original link, as when a target is found for a link that had none.
     */
    public static ArtifactLinkResolution createResolvedFromEmpty(ArtifactLink resolved) {
        return new ArtifactLinkResolution(Status.RESOLVED, Optional.empty(), Optional.of(resolved));
    }

    /**
     * Neither link is present, so callers cannot read an original from this result.
     */
    public static ArtifactLinkResolution createUnresolvedFromEmpty() {
        return new ArtifactLinkResolution(Status.UNRESOLVED, Optional.empty(), Optional.empty());
    }

    public Status getStatus() {
        return status;
    }

    public Optional<ArtifactLink> getOriginal() {
        return original;
    }

    public Optional<ArtifactLink> getResolved() {
        return resolved;
    }

    private final Status status;
    private final Optional<ArtifactLink> original;
    private final Optional<ArtifactLink> resolved;

    private ArtifactLinkResolution(Status status, Optional<ArtifactLink> original, Optional<ArtifactLink> resolved) {
        this.status = Preconditions.checkNotNull(status);
        this.original = Preconditions.checkNotNull(original);
        this.resolved = Preconditions.checkNotNull(resolved);
    }

}
