/*
 * Checks, for a list of collection ids, whether every repository collection has each required
 * container-link field mapped. For each repository collection it takes the exemplar partition and
 * reads that partition's containment schema and artifact schema. It resolves each containment
 * field against the artifact schema, then asks the mapped-fields finder whether any mapping into
 * the collection exists. Collections that are not repository collections are skipped.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainerLinkService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCollectionMappedContainmentFieldDeterminer {

	private final CollectionPartitionContainerLinkService collectionPartitionContainerLinkService;
	private final MappedFieldsFinder mappedFieldFinder;
	private final CollectionService collectionService;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionSchemaService partitionSchemaService;

	@Inject
	RepositoryCollectionMappedContainmentFieldDeterminer(
			CollectionPartitionContainerLinkService collectionPartitionContainerLinkService,
			MappedFieldsFinder mappedFieldFinder,
			CollectionPartitionService collectionPartitionService,
			CollectionService collectionService,
			CollectionPartitionSchemaService partitionSchemaService
			) {
		this.collectionPartitionContainerLinkService = collectionPartitionContainerLinkService;
		this.mappedFieldFinder = mappedFieldFinder;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionService = collectionService;
		this.partitionSchemaService = partitionSchemaService;
	}

	/**
	 * allMatch on an empty stream is true, so an empty list, or one holding only non-repository
	 * collections, returns true. Checking stops at the first collection that fails.
	 */
	public Boolean allRequiredContainmentFieldsMapped(List<String> collectionIds) {
		return collectionIds.stream()
				.map(collectionService::retrieve)
				.filter(RepositoryCollection.class::isInstance)
				.map(RepositoryCollection.class::cast)
				.allMatch(collection -> areCollectionContainmentFieldsMapped(collection));
	}

	/**
	 * Calls get() without a guard; this is reached only after isPresent() has passed in
	 * isFieldMapped's short-circuit expression.
	 */
	private boolean hasFieldMapped(Optional<MappedFields> mappedField) {
		MappedFields mappedFields = mappedField.get();
		return !mappedFields.getMappingsToCollection().isEmpty();
	}

	/**
	 * Only the exemplar partition's schemas are consulted; a containment schema with no fields
	 * gives true.
	 */
	private boolean areCollectionContainmentFieldsMapped(RepositoryCollection collection) {
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		Schema containmentSchema = collectionPartitionContainerLinkService.retrieveContainmentSchema(exemplarPartition);
		Schema artifactSchema = partitionSchemaService.getArtifactSchema(exemplarPartition);
		return containmentSchema.getFields().stream()
				.map(containerField -> getField(artifactSchema, containerField))
				.allMatch(artifactField -> isFieldMapped(collection, artifactField));
	}

	/**
	 * The finder is called for every field, but non-required fields and fields whose type is not
	 * ContainerLink pass regardless. A required ContainerLink field fails when the finder returns
	 * empty, or when it returns fields with no mappings to the collection.
	 */
	private boolean isFieldMapped(RepositoryCollection collection, Field<?> field) {
		Optional<MappedFields> mappedField = mappedFieldFinder.findMappedFieldsForRepositoryField(field,
				collection);
		return !field.isRequired()
				|| !field.getType().equals(ContainerLink.class)
				|| (mappedField.isPresent() && hasFieldMapped(mappedField));
	}

	/**
	 * Prefers the artifact schema's field for the same template, falling back to the containment
	 * field itself; a field without a template throws a NullPointerException.
	 */
	private Field<?> getField(Schema artifactSchema, Field<?> field) {
		FieldTemplate<?> fieldTemplate = Preconditions.checkNotNull(field.getFieldTemplate());
		if (artifactSchema.hasField(fieldTemplate)) {
			return artifactSchema.getFieldChecked(fieldTemplate);
		}
		return field;
	}
}
