/*
 * An immutable REST view of an error filter entry. It ties an id, a message and an integration id
 * to an artifact handle, and may also hold an associated handle and an activity. The first four
 * values are required and checked at construction; the other two may be null.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import org.eclipse.jdt.annotation.NonNull;

public class RestActivityErrorFilter {
    private final String id;
    private final String message;
    private final String integrationId;
    private final RestArtifactHandleWithSummary handle;
    private final RestArtifactHandleWithSummary associatedHandle;
    private final RestActivity activity;

    public RestActivityErrorFilter(@NonNull String id, @NonNull String message, @NonNull String integrationId,
            @NonNull RestArtifactHandleWithSummary handle, RestArtifactHandleWithSummary associatedHandle,
            RestActivity activity) {
        // checkNotNull throws NullPointerException at construction, so a missing required value
        // fails here rather than when it is first read.
        this.id = Preconditions.checkNotNull(id);
        this.message = Preconditions.checkNotNull(message);
        this.integrationId = Preconditions.checkNotNull(integrationId);
        this.handle = Preconditions.checkNotNull(handle);
        // These two are not checked, so getAssociatedHandle and getActivity may return null.
        this.associatedHandle = associatedHandle;
        this.activity = activity;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public RestArtifactHandleWithSummary getHandle() {
        return handle;
    }

    public RestArtifactHandleWithSummary getAssociatedHandle() {
        return associatedHandle;
    }

    public RestActivity getActivity() {
        return activity;
    }

}
