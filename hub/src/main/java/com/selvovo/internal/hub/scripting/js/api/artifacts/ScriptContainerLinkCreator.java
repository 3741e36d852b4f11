/*
 * Builds a ContainerLink for an artifact link's target, using the summary the caller gives or else
 * one read from the artifact. ScriptArtifactService and ScriptAssociatedArtifactHandleService both
 * rely on it.
 */
package com.selvovo.internal.hub.scripting.js.api.artifacts;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactProvider;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ScriptContainerLinkCreator {

	private final Provider<ArtifactProvider> artifactProvider;

	@Inject
	ScriptContainerLinkCreator(Provider<ArtifactProvider> artifactProvider) {
		this.artifactProvider = artifactProvider;
	}

	public ContainerLink createContainerLink(ArtifactLink artifactLink, Optional<String> summary) {
		// orElseGet defers the retrieval, so the artifact is fetched only when no summary was
		// passed.
		String resolvedSummary = summary.orElseGet(() -> retrieveSummary(artifactLink.getTarget()));

		return ContainerLink.newBuilder()
				.target(artifactLink.getTarget())
				.summary(resolvedSummary)
				.create();
	}

	/**
	 * Fetches only the summary standard field. A schema without that field, or a null summary
	 * value, which makes map return empty, leads to a validation exception.
	 */
	private String retrieveSummary(ArtifactHandle handle) {
		return Optional
				.of(artifactProvider.get()
						.retrieveArtifactWithStandardFields(handle, StandardFields.SUMMARY))

				.filter(artifact -> artifact.getSchema().hasField(StandardFields.SUMMARY))
				.map(artifact -> artifact.getAttribute(StandardFields.SUMMARY, String.class))
				.orElseThrow(() -> ValidationStatus.builder().add(
						"Must provide a summary for the Container. Field {0} was not found or was empty.",
						StandardFields.SUMMARY.getLabel()).toException());
	}
}
