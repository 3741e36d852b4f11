package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionType;

/**
 * What an {@link IntegrationStyle} allows: how many collections and repositories may take part on each side, which
 * collection types each side accepts, and which capabilities integrations of the style support.
 */
public class IntegrationStyleConstraints {

    /**
     * How many of something are allowed.
     */
    public enum Arity {
        /**
         * 0 or more allowed.
         */
        MANY {
            // Only a negative count fails.
            @Override
            public boolean isValid(long count) {
                return count >= 0;
            }
        },
        /**
         * Exactly 1 allowed.
         */
        ONE {
            @Override
            public boolean isValid(long count) {
                // Zero fails just as 2 does.
                return count == 1;
            }
        };

        /**
         * Each constant supplies its own check, so a new arity must implement this method.
         */
        public abstract boolean isValid(long count);
    }

    /**
     * The left side has no repository arity; only the number of left collections is constrained
     * there.
     */
    private final Arity rightRepositoryArity;
    private final Arity leftCollectionArity;
    private final Arity rightCollectionPerRepositoryArity;
    private final CollectionType leftCollectionType;
    private final CollectionType rightCollectionType;
    private final boolean routingSupported;
    private final boolean keyLookupSupported;
    private final boolean artifactUpdateSupported;
    private final boolean commentFlowSupported;
    private final boolean attachmentFlowSupported;
    private final boolean testStepFlowSupported;

    /**
     * The arities and collection types must be non-null; the six flags are plain booleans.
     */
    private IntegrationStyleConstraints(Arity rightRepositoryArity, Arity leftCollectionArity,
            Arity rightCollectionPerRepositoryArity, CollectionType leftCollectionType,
            CollectionType rightCollectionType, boolean routingSupported, boolean keyLookupSupported,
            boolean artifactUpdateSupported, boolean commentFlowSupported, boolean attachmentFlowSupported,
            boolean testStepFlowSupported) {
        this.rightRepositoryArity = Preconditions.checkNotNull(rightRepositoryArity,
                "Must provide rightRepositoryArity");
        this.leftCollectionArity = Preconditions.checkNotNull(leftCollectionArity, "Must provide leftCollectionArity");
        this.rightCollectionPerRepositoryArity = Preconditions.checkNotNull(rightCollectionPerRepositoryArity,
                "Must provide rightCollectionPerRepositoryArity");
        this.leftCollectionType = Preconditions.checkNotNull(leftCollectionType, "Must provide leftCollectionType");
        this.rightCollectionType = Preconditions.checkNotNull(rightCollectionType, "Must provide rightCollectionType");
        this.routingSupported = routingSupported;
        this.keyLookupSupported = keyLookupSupported;
        this.artifactUpdateSupported = artifactUpdateSupported;
        this.commentFlowSupported = commentFlowSupported;
        this.attachmentFlowSupported = attachmentFlowSupported;
        this.testStepFlowSupported = testStepFlowSupported;
    }

    /**
     * The three arities come first (right repositories, left collections, right collections per repository), then
     * the collection types of the left and right side, then the six capability flags.
     */
    public static IntegrationStyleConstraints create(Arity rightRepositoryArity, Arity leftCollectionArity,
            Arity rightCollectionPerRepositoryArity, CollectionType leftCollectionType,
            CollectionType rightCollectionType, boolean routingSupported, boolean keyLookupSupported,
            boolean artifactUpdateSupported, boolean commentFlowSupported, boolean attachmentFlowSupported,
            boolean testStepFlowSupported) {
        // The flags go in this order: routing, key lookup, artifact update, comment flow,
        // attachment flow, test step. They are all booleans, so two swapped flags still compile.
        return new IntegrationStyleConstraints(rightRepositoryArity, leftCollectionArity,
                rightCollectionPerRepositoryArity, leftCollectionType, rightCollectionType, routingSupported,
                keyLookupSupported, artifactUpdateSupported, commentFlowSupported, attachmentFlowSupported,
                testStepFlowSupported);
    }

    /**
     * How many repositories the right collections may come from.
     */
    public Arity getRightRepositoryArity() {
        return rightRepositoryArity;
    }

    public Arity getLeftCollectionArity() {
        return leftCollectionArity;
    }

    /**
     * How many right collections each right repository may contribute.
     */
    public Arity getRightCollectionPerRepositoryArity() {
        return rightCollectionPerRepositoryArity;
    }

    public CollectionType getLeftCollectionType() {
        return leftCollectionType;
    }

    public CollectionType getRightCollectionType() {
        return rightCollectionType;
    }

    public boolean isRoutingSupported() {
        return routingSupported;
    }

    public boolean isKeyLookupSupported() {
        return keyLookupSupported;
    }

    public boolean isArtifactUpdateSupported() {
        return artifactUpdateSupported;
    }

    public boolean isCommentFlowSupported() {
        return commentFlowSupported;
    }

    public boolean isAttachmentFlowSupported() {
        return attachmentFlowSupported;
    }

    public boolean isTestStepFlowSupported() {
        return testStepFlowSupported;
    }
}
