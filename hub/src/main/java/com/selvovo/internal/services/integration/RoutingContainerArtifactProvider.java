/*
 * Loads a container artifact for routing with a reduced field profile. When the partition's schema
 * is available, the profile is an allow list of the schema's ValueWithLabel-typed fields plus
 * summary, formatted id and location. When the schema is unavailable, it falls back to a profile
 * from the profile provider that excludes sub-entities. Both paths retrieve through the artifact
 * service located for the handle's repository.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.partial.AllowListArtifactProfileBuilder;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Retrieves container artifacts as required by the routing layer.
 */
@Component
class RoutingContainerArtifactProvider {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final ArtifactProfileProvider artifactProfileProvider;

	@Inject
	RoutingContainerArtifactProvider(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionSchemaService collectionPartitionSchemaService,
			ArtifactProfileProvider artifactProfileProvider) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		this.artifactProfileProvider = artifactProfileProvider;
	}

	public Artifact retrieveContainerArtifact(ArtifactHandle handle, CollectionPartition partition) {
		try {
			// If the schema is unavailable, the lookup throws ArtifactSchemaUnavailableException.
			// That selects the fallback profile below instead of failing the retrieval.
			Schema artifactSchema = collectionPartitionSchemaService.getArtifactSchema(partition);
			return retrieveContainerArtifactWithIdentifyingAndValueWithLabelFields(handle, artifactSchema);
		} catch (ArtifactSchemaUnavailableException e) {
			ArtifactRepositoryHandle repositoryHandle = handle.getRepositoryHandle();
			// The empty ValueType array passes no value types to the profile provider.
			ArtifactProfile profile = artifactProfileProvider.createProfileExcludingSubEntities(repositoryHandle,
					new ValueType[0]);
			return artifactServiceLocator.getArtifactService(repositoryHandle).retrieveArtifact(handle, profile);
		}
	}

	private Artifact retrieveContainerArtifactWithIdentifyingAndValueWithLabelFields(ArtifactHandle handle,
			Schema artifactSchema) {
		List<Field<?>> singleAndMultiValueWithLabelFields = getSingleAndMultiValueWithLabelFields(artifactSchema);

		ArtifactService artifactService = artifactServiceLocator.getArtifactService(handle.getRepositoryHandle());
		// An allow-list profile is used; the fields included below make up that list.
		AllowListArtifactProfileBuilder artifactProfileBuilder = artifactService.newArtifactProfileBuilder()
				.asAllowList();

		artifactProfileBuilder.include(singleAndMultiValueWithLabelFields);
		// These three standard fields are always requested, even when the schema has no
		// ValueWithLabel fields.
		artifactProfileBuilder.include(StandardFields.SUMMARY, StandardFields.FORMATTED_ID, StandardFields.LOCATION);

		return artifactService.retrieveArtifact(handle, artifactProfileBuilder.create());
	}

	@SuppressWarnings("rawtypes")
	private List<Field<?>> getSingleAndMultiValueWithLabelFields(Schema artifactSchema) {
		// Keeps each schema field matched by the ValueWithLabel type predicate. The raw-type
		// warning is suppressed because the predicate takes the ValueWithLabel class literal.
		return FieldIterable.from(artifactSchema)
				.filter(FieldPredicates.ofType(ValueWithLabel.class))
				.toList();
	}
}
