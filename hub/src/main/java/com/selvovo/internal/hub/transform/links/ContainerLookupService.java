/*
 * Builds a container link from an artifact handle. It fetches the artifact with only the SUMMARY
 * standard field loaded and makes a link whose summary is that text and whose target is the
 * handle. The result is null when the handle is null, when retrieval throws
 * ArtifactNotFoundException or InvalidArtifactEventException, when the schema has no String
 * SUMMARY field, or when the summary value is null.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ContainerLookupService {

	/**
	 * Resolved through get() on every lookup rather than once at construction.
	 */
	private final Provider<ArtifactProvider> artifactProvider;

	@Inject
	public ContainerLookupService(Provider<ArtifactProvider> artifactProvider) {
		// A null provider fails here at construction, not at the first lookup.
		this.artifactProvider = Preconditions.checkNotNull(artifactProvider);
	}

	@Nullable
	public ContainerLink lookupByArtifactHandle(@Nullable ArtifactHandle value) {
		if (value == null) {
			return null;
		}
		// Every failure case arrives here as an empty Optional and becomes null for the caller.
		return createContainerLink(value).orElse(null);
	}

	private Optional<ContainerLink> createContainerLink(ArtifactHandle value) {
		// This initial empty value is always replaced or left unused, because the catch block
		// returns.
		Optional<String> summary = Optional.empty();
		try {
			summary = getSummary(value);
		} catch (ArtifactNotFoundException | InvalidArtifactEventException e) {
			return Optional.empty();
		}
		return summary
				.map(s -> ContainerLink.newBuilder().summary(s).target(value).create());
	}

	private Optional<String> getSummary(ArtifactHandle handle) {
		// Only SUMMARY is requested, so the returned artifact is meant for reading that field
		// alone.
		Artifact artifact = artifactProvider.get().retrieveArtifactWithStandardFields(handle,
				new StandardField[] { StandardFields.SUMMARY });
		// The schema check comes first, so an artifact type without a String summary field gives
		// empty instead of reading an attribute it lacks.
		if (!hasSummaryField(artifact)) {
			return Optional.empty();
		}
		return getSummaryValue(artifact);
	}

	private boolean hasSummaryField(Entity entity) {
		return entity.getSchema().getField(StandardFields.SUMMARY, String.class) != null;
	}

	private Optional<String> getSummaryValue(Entity entity) {
		// ofNullable turns a missing summary value into empty, so such an artifact yields no link.
		return Optional.ofNullable(entity.getAttribute(StandardFields.SUMMARY, String.class));
	}

}
