/*
 * Lists the field changes that make up one artifact change.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestArtifactChangeDescription {

    private final List<RestFieldChangeDescription> fieldChanges;

    public RestArtifactChangeDescription(List<RestFieldChangeDescription> fieldChanges) {
        super();
        // Copying into an immutable Guava list keeps out the caller's later edits; a null list or
        // element throws NullPointerException.
        this.fieldChanges = ImmutableList.copyOf(fieldChanges);
    }

    public List<RestFieldChangeDescription> getFieldChanges() {
        return fieldChanges;
    }

}
