/*
 * Retrieves an artifact by its handle. The variants differ in which fields get loaded: the default
 * set, named standard fields, an explicit field list, or a profile.
 */
package com.selvovo.hub.repository.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.partial.ArtifactProfileBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import java.util.List;
import java.util.function.Function;

public interface ArtifactProvider {
	/**
	 * Both handle-only variants declare InvalidArtifactEventException, unlike the field-list and
	 * profile variants.
	 */
	Artifact retrieveArtifact(ArtifactHandle artifactHandle) throws InvalidArtifactEventException;

	Artifact retrieveArtifactWithStandardFields(ArtifactHandle artifactHandle, StandardField... standardFields)
			throws InvalidArtifactEventException;

	Artifact retrieveArtifactWithFields(ArtifactHandle artifactHandle, List<Field<?>> fields);

	/**
	 * The caller's function receives a profile builder and returns the finished profile used for
	 * the retrieval.
	 */
	Artifact retrieveArtifactWithProfile(ArtifactHandle artifactHandle,
			Function<ArtifactProfileBuilder, ArtifactProfile> profileFunction);
}
