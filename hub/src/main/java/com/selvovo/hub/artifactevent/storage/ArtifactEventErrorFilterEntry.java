/*
 * Holds one stored filter for an event execution error. It records the id, the artifact handle and
 * optional associated handle it applies to, the integration, the error message and the lowercased
 * search text. All values are checked in the constructor and the fields are final.
 */
package com.selvovo.hub.artifactevent.storage;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;

import java.util.Locale;
import java.util.Optional;

/**
 * An object that effectively describes filtering criteria for an ArtifactEvent on an error. The search text is stored
 * in lower case.
 */
public class ArtifactEventErrorFilterEntry {
	private final String id;
	private final ArtifactHandle artifactHandle;
	private final Optional<ArtifactHandle> associatedHandle;
	private final String integrationId;
	private final String errorMessage;
	private final String searchText;

	public ArtifactEventErrorFilterEntry(String id, ArtifactHandle artifactHandle,
			Optional<ArtifactHandle> associatedHandle, String integrationId, String errorMessage, String searchText) {
		super();
		this.id = Preconditions.checkNotNull(id, "Must provide id");
		this.artifactHandle = Preconditions.checkNotNull(artifactHandle, "Must provide artifactHandle");
		this.associatedHandle = Preconditions.checkNotNull(associatedHandle, "Must provide associatedHandle");
		this.integrationId = Preconditions.checkNotNull(integrationId, "Must provide integrationId");
		this.errorMessage = Preconditions.checkNotNull(errorMessage, "Must provide errorMessage");
		// Lowercasing with the English locale keeps the stored text independent of the JVM's
		// default locale.
		this.searchText = Preconditions.checkNotNull(searchText, "Must provide searchText").toLowerCase(Locale.ENGLISH);

		// Runs after the null checks, so a null id fails with a NullPointerException first. The
		// other strings may be empty.
		Preconditions.checkArgument(!id.isEmpty(), "id must not be empty");
	}

	/**
	 * Provides the id for this filter entry.
	 */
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

	public String getSearchText() {
		return searchText;
	}

}
