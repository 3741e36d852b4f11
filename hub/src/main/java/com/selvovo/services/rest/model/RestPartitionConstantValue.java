/*
 * Holds a constant for a collection partition in one of three shapes: a single string, a list of
 * strings, or an artifact link. Each constructor fills exactly one of these and sets the other two
 * to null, so readers must check which getter returns non-null. The partition id is stored
 * unchecked in every case.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestPartitionConstantValue {
    private final String value;
    private final RestArtifactLink artifactLinkValue;
    private final String collectionPartitionId;
    private final List<String> values;

    public RestPartitionConstantValue(String value, String collectionPartitionId) {
        this.value = value;
        this.collectionPartitionId = collectionPartitionId;
        this.artifactLinkValue = null;
        this.values = null;
    }

    public RestPartitionConstantValue(@NonNull List<String> values, String collectionPartitionId) {
        // The list must be non-null and is copied into an immutable list, which also rejects null
        // elements, so later changes to the caller's list do not show here.
        this.values = ImmutableList.copyOf(Preconditions.checkNotNull(values));
        this.collectionPartitionId = collectionPartitionId;
        this.artifactLinkValue = null;
        this.value = null;
    }

    public RestPartitionConstantValue(RestArtifactLink artifactLinkValue, String collectionPartitionId) {
        this.value = null;
        this.artifactLinkValue = artifactLinkValue;
        this.collectionPartitionId = collectionPartitionId;
        this.values = null;
    }

    public String getValue() {
        return value;
    }

    public String getCollectionPartitionId() {
        return collectionPartitionId;
    }

    public RestArtifactLink getArtifactLinkValue() {
        return artifactLinkValue;
    }

    public List<String> getValues() {
        return values;
    }
}
