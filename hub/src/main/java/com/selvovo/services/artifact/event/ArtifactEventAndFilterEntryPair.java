/*
 * Holds one error filter entry together with an optional stored artifact event, as an immutable
 * pair.
 */
package com.selvovo.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterEntry;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;

import java.util.Optional;

public class ArtifactEventAndFilterEntryPair {
	private final Optional<ArtifactEventStorageEntry> event;
	private final ArtifactEventErrorFilterEntry filter;

	public ArtifactEventAndFilterEntryPair(ArtifactEventErrorFilterEntry filter,
			Optional<ArtifactEventStorageEntry> event) {
		// Both arguments are rejected with NullPointerException when null, so an absent event must
		// be passed as Optional.empty(), not null.
		this.filter = Preconditions.checkNotNull(filter);
		this.event = Preconditions.checkNotNull(event);
	}

	public ArtifactEventErrorFilterEntry getFilter() {
		return filter;
	}

	public Optional<ArtifactEventStorageEntry> getEvent() {
		return event;
	}

}
