/*
 * Immutable pairing of a model field id with a repository id, either of which may be null.
 * RestCollectionModel keeps a list of these, and toString renders both values.
 */
package com.selvovo.hub.gateway.rest.model;

import com.google.common.base.MoreObjects;

import org.eclipse.jdt.annotation.Nullable;

public class ModelFieldRepositoryModel {
    @Nullable
    private final String fieldId;
    @Nullable
    private final String repositoryId;

    public ModelFieldRepositoryModel(String fieldId, String repsoitoryId) {
        super();
        this.fieldId = fieldId;
        this.repositoryId = repsoitoryId;
    }

    @Nullable
    public String getFieldId() {
        return fieldId;
    }

    @Nullable
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public String toString() {
        // Guava's helper prints the class name followed by both values, and null values are
        // included.
        return MoreObjects.toStringHelper(ModelFieldRepositoryModel.class).add("fieldId", getFieldId())
                .add("repositoryId", getRepositoryId()).toString();
    }
}
