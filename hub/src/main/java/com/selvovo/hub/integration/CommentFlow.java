package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;

/**
 * Intention of this class is to describe what comment visibility the collection pair wants from and towards each side.
 */
public class CommentFlow {

    /** Possible visibility states */
    public static enum Visibility {
        /** Public to all collections */
        PUBLIC,
        /** Private to a collection */
        PRIVATE,
        /** No specific visibility */
        UNSPECIFIED
    }

    private final Visibility visibilityToAllowFlow;
    private final Visibility visibilityToCreateWith;

    /**
     * Both visibilities are required; UNSPECIFIED is the explicit choice for no particular
     * visibility.
     */
    public CommentFlow(Visibility toAllowFlow, Visibility toCreateWith) {
        visibilityToAllowFlow = Preconditions.checkNotNull(toAllowFlow,
                "Must provide comment visibility to allow flow");
        this.visibilityToCreateWith = Preconditions.checkNotNull(toCreateWith,
                "Must provide comment visibility to create with");
    }

    /**
     * Allowed visibility for comments to flow between sides, filters based on the visibility of the actual comment
     */
    public Visibility getAllowFlowCommentsVisibility() {
        return visibilityToAllowFlow;
    }

    /**
     * The comment visibility to create the comment with
     */
    public Visibility getCreateWithCommentsVisibility() {
        return visibilityToCreateWith;
    }

}
