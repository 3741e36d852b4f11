package com.selvovo.hub.transform;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration data for a value transformation that transforms to a collection field of values, using an optional
 * collection identifier key.
 */
public class ValueTransformationCollectionConfiguration implements ValueTransformationConfiguration {
    @Nullable
    private final String collectionId;

    /**
     * An empty Optional means no collection id key was supplied.
     */
    public Optional<String> getCollectionId() {
        return Optional.ofNullable(collectionId);
    }

    /**
     * Null is allowed and means the collection is used without an identifier key.
     */
    public ValueTransformationCollectionConfiguration( @Nullable String collectionId) {
        this.collectionId = collectionId;
    }
}
