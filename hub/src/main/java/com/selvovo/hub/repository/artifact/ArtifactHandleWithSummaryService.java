package com.selvovo.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.PartialArtifact;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleWithSummaryService {
	private final ArtifactHandleWithSummaryElementHandleProvider provider;

	@Inject
	protected ArtifactHandleWithSummaryService(ArtifactHandleWithSummaryElementHandleProvider provider) {
		super();
		this.provider = checkNotNull(provider);
	}

	/**
	 * Create an ArtifactHandleWithSummary for the given artifact.
	 * 
	 * @param artifact
	 *            a non-null reference
	 * @return the handle with summary of the artifact
	 */
	public ArtifactHandleWithSummary create(PartialArtifact artifact) {
		// Rejects null early with a message before delegating to the provider.
		checkNotNull(artifact, "Must provide an artifact");
		return provider.getId(artifact);
	}
}
