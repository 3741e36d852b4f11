/*
 * Holds an immutable group of values (an id, an artifact handle, an optional associated handle, an
 * integration id, an error message and an optional activity) supplied once to the constructor and
 * read back through getters.
 */
package com.selvovo.hub.activity;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;

import java.util.Optional;

public class ActivityErrorFilter {

    private final String id;
    private final ArtifactHandle artifactHandle;
    private final Optional<ArtifactHandle> associatedHandle;
    private final String integrationId;
    private final String errorMessage;
    private final Optional<Activity> activity;

    public ActivityErrorFilter(String id, ArtifactHandle artifactHandle, Optional<ArtifactHandle> associatedHandle,
	    String integrationId, String errorMessage,
            Optional<Activity> activity) {
	// Every argument is required, including the two Optionals, which take Optional.empty() when
	// absent; a null argument throws NullPointerException with the message shown and no object is
	// built.
	this.id = checkNotNull(id, "Must provide id");
	this.artifactHandle = checkNotNull(artifactHandle, "Must provide artifactHandle");
	this.associatedHandle = checkNotNull(associatedHandle, "Must provide associatedHandle");
	this.integrationId = checkNotNull(integrationId, "Must provide integrationId");
	this.errorMessage = checkNotNull(errorMessage, "Must provide errorMessage");
	this.activity = checkNotNull(activity, "Must provide activity");
    }

    public String getId() {
	return id;
    }

    public ArtifactHandle getArtifactHandle() {
	return artifactHandle;
    }

    public Optional<ArtifactHandle> getAssociatedHandle() {
	return associatedHandle;
    }

    public String getIntegrationId() {
	return integrationId;
    }

    public String getErrorMessage() {
	return errorMessage;
    }

    public Optional<Activity> getActivity() {
	return activity;
    }

}
