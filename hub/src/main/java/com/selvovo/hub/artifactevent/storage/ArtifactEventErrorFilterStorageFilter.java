/*
 * Criteria for listing stored error filter entries by optional integration ids and optional search
 * text, created only through createFilter.
 */
package com.selvovo.hub.artifactevent.storage;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Optional;

/**
 * Filtering criteria for stored {@link ArtifactEventErrorFilterEntry}s. Empty text is treated as no text.
 */
public class ArtifactEventErrorFilterStorageFilter {
	private final Optional<String> text;
	private final Optional<List<String>> integrationIds;

	public static ArtifactEventErrorFilterStorageFilter createFilter(Optional<List<String>> integrationIds,
			Optional<String> text) {
		return new ArtifactEventErrorFilterStorageFilter(integrationIds, text);
	}

	private ArtifactEventErrorFilterStorageFilter(Optional<List<String>> integrationIds,
			Optional<String> text) {
		this.integrationIds = Preconditions.checkNotNull(integrationIds, "Must provide integrationIds");
		// A present empty string becomes Optional.empty, so callers only need isPresent to decide
		// whether to match on text.
		this.text = Preconditions.checkNotNull(text, "Must provide text").filter(t -> !t.isEmpty());
	}

	public Optional<String> getText() {
		return text;
	}

	public Optional<List<String>> getIntegrationIds() {
		return integrationIds;
	}

}
