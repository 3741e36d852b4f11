/*
 * Reports whether a repository collection's mappings use any of the four formatted-ID
 * transformations. For each mapping model ID of the collection,
 * isTargetOfFormattedIdTransformation retrieves the mapping from the mapping service. It then
 * expands the mapping into its artifact, test-step and worklog entity mappings, and each of those
 * into its field and constant mappings. Each mapping's transformation ID is checked against a
 * fixed set. The stream stops at the first match, and a collection with no mapping IDs yields
 * false.
 */
package com.selvovo.internal.hub.referenced.artifacts.transforms;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Streams;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.transform.ValueTransformation;

import java.util.Set;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides information regarding the use of formatted ID transformations within the service configuration.
 */
@Component
public class FormattedIdTransformations {

	/**
	 * These identifiers match the keys of the four transformation builders; only transformations
	 * whose getId returns one of them count as formatted-ID transformations.
	 */
	static final String ID_FORMATTED_ID_RICH_TEXT_TO_ARTIFACT_LINK = "formatted-id-rich-text-to-artifact-link";

	static final String ID_FORMATTED_ID_RICH_TEXT_TO_MULTI_ARTIFACT_LINK = "formatted-id-rich-text-to-multi-artifact-link";

	static final String ID_FORMATTED_ID_STRING_TO_ARTIFACT_LINK = "formatted-id-string-to-artifact-link";

	static final String ID_FORMATTED_ID_STRING_TO_MULTI_ARTIFACT_LINK = "formatted-id-string-to-multi-artifact-link";

	/**
	 * This is an immutable set, used only for membership tests on the transformation ID.
	 */
	private static final Set<String> FORMATTED_ID_TRANSFORMATIONS = ImmutableSet
			.of(ID_FORMATTED_ID_STRING_TO_ARTIFACT_LINK, ID_FORMATTED_ID_STRING_TO_MULTI_ARTIFACT_LINK,
					ID_FORMATTED_ID_RICH_TEXT_TO_ARTIFACT_LINK, ID_FORMATTED_ID_RICH_TEXT_TO_MULTI_ARTIFACT_LINK);

	private final ArtifactAndModelMappingService artifactAndModelMappingService;

	@Inject
	FormattedIdTransformations(ArtifactAndModelMappingService artifactAndModelMappingService) {
		this.artifactAndModelMappingService = artifactAndModelMappingService;
	}

	/**
	 * Indicates entities in the given provider are the target of a formatted ID transformation.
	 */
	public boolean isTargetOfFormattedIdTransformation(RepositoryCollection repositoryCollection) {
		// For example, if the first retrieved mapping has a field mapping whose transformation ID
		// is "formatted-id-string-to-artifact-link", anyMatch returns true and the remaining
		// mapping IDs are not processed.
		return repositoryCollection.getMappingFromModelIds().stream()
				.map(((ConfigurationService<String, ArtifactAndModelMapping>) artifactAndModelMappingService)::retrieve).flatMap(this::toEntityMappings)
				.flatMap(this::toMappings).map(Mapping::getValueTransformation)
				.anyMatch(this::isFormattedIdTransformation);
	}

	/**
	 * All three entity mapping groups are searched. Their order does not change the result, only
	 * how soon a match is found.
	 */
	private Stream<EntityMappings> toEntityMappings(ArtifactAndModelMapping artifactAndModelMapping) {
		return Stream.of(artifactAndModelMapping.getArtifactMappings(),
				artifactAndModelMapping.getTestStepMappings(), artifactAndModelMapping.getWorklogMappings());
	}

	/**
	 * Constant mappings are checked as well as field mappings, because either can carry a
	 * transformation.
	 */
	private Stream<Mapping> toMappings(EntityMappings entityMappings) {
		return Streams.concat(entityMappings.getFieldMappings().stream(), entityMappings.getConstantMappings()
				.stream());
	}

	/**
	 * The match is on the ID string alone, so a transformation with any other ID returns false.
	 */
	private boolean isFormattedIdTransformation(ValueTransformation<?, ?> transformation) {
		return FORMATTED_ID_TRANSFORMATIONS.contains(transformation.getId());
	}
}
