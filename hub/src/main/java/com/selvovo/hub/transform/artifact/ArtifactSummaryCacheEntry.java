/*
 * Immutable holder of one artifact's handle, its summary text and a map of field templates to
 * strings, as handed to cache visitors.
 */
package com.selvovo.hub.transform.artifact;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;

import lombok.NonNull;

public class ArtifactSummaryCacheEntry {

    private final ArtifactHandle artifactHandle;
    private final String summary;
    private final Map<FieldTemplate<ValueWithLabel>, String> fields;

    public ArtifactSummaryCacheEntry(@NonNull ArtifactHandle artifactHandle, @NonNull String summary,
            Map<FieldTemplate<ValueWithLabel>, String> fields) {
        super();
        this.artifactHandle = artifactHandle;
        this.summary = summary;
        // The map is copied into an ImmutableMap, so later changes to the caller's map do not show
        // here and getFields cannot be modified; null keys or values throw NullPointerException.
        this.fields = ImmutableMap.copyOf(fields);
    }

    public ArtifactHandle getArtifactHandle() {
        return artifactHandle;
    }

    public String getSummary() {
        return summary;
    }

    public Map<FieldTemplate<ValueWithLabel>, String> getFields() {
        return fields;
    }

}
