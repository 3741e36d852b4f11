/*
 * Represents one constant value that holds exactly one of a single string, an artifact link or a
 * list of strings, plus an optional collection partition id. Each static factory calls the
 * matching private constructor, which stores its payload and leaves the other two payload fields
 * null. The getters wrap every field in Optional, so callers test which payload is present. equals
 * compares all four fields, while hashCode and toString work on the stored fields.
 */
package com.selvovo.hub.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class ConstantValue {
    /**
     * Holds null when the caller passes Optional.empty(), and the getter turns it back into an
     * Optional.
     */
    @Nullable
    private final String collectionPartitionId;
    @Nullable
    private final String value;
    @Nullable
    private final ArtifactLink artifactLinkValue;
    @Nullable
    private final List<String> values;

    public static ConstantValue createWithString(Optional<String> collectionPartitionId, String value) {
        return new ConstantValue(collectionPartitionId, value);
    }

    public static ConstantValue createWithArtifactLink(Optional<String> collectionPartitionId,
            ArtifactLink artifactLinkValue) {
        return new ConstantValue(collectionPartitionId, artifactLinkValue);
    }

    public static ConstantValue createWithStrings(Optional<String> collectionPartitionId, List<String> values) {
        return new ConstantValue(collectionPartitionId, values);
    }

    /**
     * The Optional itself must be non-null; pass Optional.empty() for no partition.
     */
    private ConstantValue(Optional<String> collectionPartitionId, String value) {
        this.collectionPartitionId = checkNotNull(collectionPartitionId, "Must provide collectionPartitionId").orElse(null);
        this.value = checkNotNull(value, "Must provide a value");
        this.artifactLinkValue = null;
        this.values = null;
    }
    
    private ConstantValue(Optional<String> collectionPartitionId, ArtifactLink artifactLinkValue) {
        this.collectionPartitionId = checkNotNull(collectionPartitionId, "Must provide collectionPartitionId").orElse(null);
        this.value = null;
        this.artifactLinkValue = checkNotNull(artifactLinkValue, "Must provide an artifact link");
        this.values = null;
    }

    private ConstantValue(Optional<String> collectionPartitionId, List<String> values) {
        this.collectionPartitionId = checkNotNull(collectionPartitionId, "Must provide collectionPartitionId").orElse(null);
        this.value = null;
        this.artifactLinkValue = null;
        // Copies the list into an ImmutableList, so later changes to the caller's list are not
        // seen; a null element throws NullPointerException.
        this.values = ImmutableList.copyOf(checkNotNull(values, "Must provide a value"));
    }

    public Optional<String> getCollectionPartitionId() {
        return Optional.ofNullable(collectionPartitionId);
    }

    public Optional<String> getValue() {
        return Optional.ofNullable(value);
    }

    public Optional<ArtifactLink> getArtifactLinkValue() {
        return Optional.ofNullable(artifactLinkValue);
    }

    public Optional<List<String>> getValues() {
        return Optional.ofNullable(values);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            // Because the getClass() comparison is used, an instance of a subclass never equals a
            // ConstantValue.
            return false;
        } else {
            ConstantValue constantValue = (ConstantValue) o;
            return getCollectionPartitionId().equals(constantValue.getCollectionPartitionId())
                    && Objects.equal(value, constantValue.value)
                    && Objects.equal(artifactLinkValue, constantValue.artifactLinkValue)
                    && Objects.equal(values, constantValue.values);
        }
    }

    @Override
    public int hashCode() {
        // Hashes only the partition id and the single string, both of which equals also compares,
        // so equal values share a hash. Link and list values with the same partition id hash
        // alike.
        return Objects.hashCode(collectionPartitionId, value);
    }

    @Override
    public String toString() {
        // omitNullValues leaves out the two unused payloads and a missing partition id.
        return MoreObjects.toStringHelper(ConstantValue.class)
        	.add("value", value)
        	.add("values", values)
        	.add("artifactLinkValue", artifactLinkValue)
        	.add("collectionPartitionId", collectionPartitionId)
        	.omitNullValues()
        	.toString();
    }
}
