/*
 * Immutable record of one change between a source and a target artifact handle, with the change
 * type and a description of the field changes. All four values come from the constructor and are
 * returned as given, with no null check.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

public class RestArtifactChange {
    private final RestArtifactHandleWithSummary sourceArtifactHandle;
    private final RestArtifactHandleWithSummary targetArtifactHandle;
    /**
     * The type comes from the hub's ArtifactChange, so its constants are whatever that type
     * defines.
     */
    private final ArtifactChange.Type type;
    private final RestArtifactChangeDescription description;

    public RestArtifactChange(RestArtifactHandleWithSummary sourceArtifactHandle,
            RestArtifactHandleWithSummary targetArtifactHandle, ArtifactChange.Type type,
            RestArtifactChangeDescription description) {
        super();
        this.sourceArtifactHandle = sourceArtifactHandle;
        this.targetArtifactHandle = targetArtifactHandle;
        this.type = type;
        this.description = description;
    }

    public RestArtifactHandleWithSummary getSourceArtifactHandle() {
        return sourceArtifactHandle;
    }

    public RestArtifactHandleWithSummary getTargetArtifactHandle() {
        return targetArtifactHandle;
    }

    public ArtifactChange.Type getType() {
        return type;
    }

    public RestArtifactChangeDescription getDescription() {
        return description;
    }

}
