/*
 * Groups the fields within one collection that are configured with an extension, split into
 * artifact, time entry and test step lists; RestApiExtensions maps its keys to these. Each list
 * may be null and is stored by reference without copying. Lombok's @EqualsAndHashCode generates
 * equals and hashCode from all three lists, so two instances are equal when their lists are equal
 * element by element, with null matching null.
 */
package com.selvovo.services.rest.model.api;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.Nullable;

@Schema(name = "RestExtensionCollectionFields", description = "Indicates fields that have been configured on collection.")
@EqualsAndHashCode
public class RestExtensionCollectionFields {
    @Schema(description = "The artifact fields in the collection that has been configured with the extension.")
    @Nullable
    private final List<RestExtensionCollectionField> artifactFields;

    @Schema(description = "The time entry fields in the collection that has been configured with the extension.")
    @Nullable
    private final List<RestExtensionCollectionField> timeEntryFields;

    @Schema(description = "The test step fields in the collection that has been configured with the extension.")
    @Nullable
    private final List<RestExtensionCollectionField> testStepFields;

    @Nullable
    public List<RestExtensionCollectionField> getArtifactFields() {
        return artifactFields;
    }

    @Nullable
    public List<RestExtensionCollectionField> getTimeEntryFields() {
        return timeEntryFields;
    }

    @Nullable
    public List<RestExtensionCollectionField> getTestStepFields() {
        return testStepFields;
    }

    public RestExtensionCollectionFields(@Nullable List<RestExtensionCollectionField> artifactFields,
            @Nullable List<RestExtensionCollectionField> timeEntryFields,
            @Nullable List<RestExtensionCollectionField> testStepFields) {
        super();
        this.artifactFields = artifactFields;
        this.timeEntryFields = timeEntryFields;
        // Because the lists are shared with the caller, changing one after construction also
        // changes the results of equals and hashCode.
        this.testStepFields = testStepFields;
    }
}
