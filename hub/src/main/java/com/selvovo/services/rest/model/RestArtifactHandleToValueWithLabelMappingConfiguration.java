/*
 * Transformation configuration of type ARTIFACT_HANDLE_TO_VALUE. It holds a list of mappings, each
 * from an entity to a target string, and a flag for handles that no mapping covers. The mapping
 * list is copied into an immutable list at construction.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NonNull;

/**
 * A field mapping configuration that maps artifact handles to values with labels.
 * <p>
 * Mapped handles are transformed by their mapping; unmapped ones may be copied by label.
 * </p>
 */
public class RestArtifactHandleToValueWithLabelMappingConfiguration extends RestValueTransformationConfiguration {

    /**
     * A null list or a null element makes ImmutableList.copyOf throw NullPointerException, so a
     * constructed instance always holds a list.
     */
    @NonNull
    private final List<RestArtifactHandleToValueWithLabelMapping> mappings;
    private final boolean copyUnmappedByLabel;

    public RestArtifactHandleToValueWithLabelMappingConfiguration(
            @NonNull List<RestArtifactHandleToValueWithLabelMapping> mappings, boolean copyUnmappedByLabel) {
        // The superclass gets a fixed type constant, so every instance reports
        // ARTIFACT_HANDLE_TO_VALUE whatever its mappings are.
        super(RestValueTransformationConfigurationType.ARTIFACT_HANDLE_TO_VALUE);
        this.mappings = ImmutableList.copyOf(mappings);
        this.copyUnmappedByLabel = copyUnmappedByLabel;
    }

    @NonNull
    public List<RestArtifactHandleToValueWithLabelMapping> getMappings() {
        return mappings;
    }

    /**
     * One mapping pair; source and target are stored as given, with no null check.
     */
    public static class RestArtifactHandleToValueWithLabelMapping {

        public RestArtifactHandleToValueWithLabelMapping(RestEntity source, String target) {
            super();
            this.source = source;
            this.target = target;
        }

        public RestEntity getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }

        private final RestEntity source;
        private final String target;

    }

    public boolean isCopyUnmappedByLabel() {
        return copyUnmappedByLabel;
    }

}
