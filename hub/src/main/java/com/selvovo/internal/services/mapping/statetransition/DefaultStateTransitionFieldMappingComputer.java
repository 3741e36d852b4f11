/*
 * Works out which fields of a collection's artifact model take part in state transitions, and from
 * them which repository fields and field mappings depend on those transitions. Each
 * partition-based entry point first resolves the enclosing collection. Model fields come from the
 * schema of the collection's artifact model and are kept when at least one of the collection's
 * state transition configurations has configuration for them. Repository fields are reached by
 * mapping each such model field through the mapped-fields finder. Creation mappings go the other
 * way, starting from required, writable creation-schema fields. No state is kept between calls
 * beyond the injected services.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultStateTransitionFieldMappingComputer implements StateTransitionFieldMappingComputer {
	
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionConfigurationProvider;
	private final ArtifactModelService artifactModelService;
	private final MappedFieldsFinder mappedFieldFinder;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	
	@Inject
	DefaultStateTransitionFieldMappingComputer(RepositoryCollectionService repositoryCollectionService, RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionConfigurationProvider, ArtifactModelService artifactModelService, MappedFieldsFinder mappedFieldFinder, CollectionPartitionSchemaService collectionPartitionSchemaService) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.stateTransitionConfigurationProvider = stateTransitionConfigurationProvider;
		this.artifactModelService = artifactModelService;
		this.mappedFieldFinder = mappedFieldFinder;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
	}
	
	@Override
	public Collection<Field<?>> getModelFieldsUsedInTransitions(CollectionPartition partition) {
		// Only resolves the collection and delegates, so every partition of the same collection
		// gives the same answer.
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(partition.getId());
		return getModelFieldsUsedInTransitions(collection);
	}
	
	@Override
	public Collection<Field<?>> getModelFieldsUsedInTransitions(RepositoryCollection collection) {
		// The configurations are fetched once and then scanned for each model field. Example:
		// fields A, B and C, where T1 configures A and T2 configures C, give the set {A, C}. A
		// collection without an artifact model id yields an empty set, and the immutable set also
		// collapses any duplicate fields.
		List<StateTransitionConfiguration> transitions = stateTransitionConfigurationProvider.getStateTransitionConfigurations(collection);
		return retrieveModelFields(collection).stream()
				.filter(field -> transitions.stream()
						.anyMatch(transition -> transition.hasConfigurationFor(field)))
				.collect(ImmutableSet.toImmutableSet());
	}
	
	@Override
	public Collection<Field<?>> getRepositoryFieldsUsedInTransitions(CollectionPartition partition, Schema repositoryEntitySchema) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(partition.getId());
		// Each model field yields zero or one mapping. Its collection-side fields are kept only
		// when the intersecting predicate over the repository schema's fields accepts them. The
		// collection is looked up once here and passed to the collection overload.
		return getModelFieldsUsedInTransitions(collection).stream()
				.flatMap(modelField -> findMappedFieldsForModelField(modelField, collection))
				.flatMap(fields -> fields.getCollectionFields().stream())
				.filter(FieldPredicates.intersecting(repositoryEntitySchema.getFields()))
				.collect(ImmutableSet.toImmutableSet());
	}
	
	@Override
	public Collection<MappedFields> getMappedFieldsRequiredToCreateArtifact(CollectionPartition partition) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(partition.getId());
		Collection<Field<?>> fieldsRequiredToCreateArtifact = computeFieldsRequiredToCreateArtifact(partition);
		// Goes through the partition overload, so the enclosing collection is resolved a second
		// time.
		Collection<Field<?>> fieldsUsedInTransitions = getModelFieldsUsedInTransitions(partition);
		
		// A required creation field survives only if its mapping exists and shares at least one
		// model field with the transition fields. Unlike the other methods this collects to a
		// list, so no deduplication happens.
		return fieldsRequiredToCreateArtifact.stream()
				.flatMap(artifactField -> findMappedFieldsForArtifactField(artifactField, collection))
				.filter(mappedFields -> fieldsUsedInTransitions.stream()
						.anyMatch(mappedFields.getModelFields()::contains))
				.collect(Collectors.toList());
	}

	/**
	 * A null at any step, such as a missing model id or a retrieve that returns null, makes the
	 * Optional empty and yields an empty list instead of failing.
	 */
	private List<Field<?>> retrieveModelFields(RepositoryCollection collection) {
		return Optional.ofNullable(collection.getArtifactModelId())
				.map(artifactModelService::retrieve)
				.map(ArtifactModel::getArtifactSchemaModel)
				.map(EntitySchemaModel::getSchema)
				.map(Schema::getFields)
				.orElse(Collections.emptyList());
	}
	
	/**
	 * Turns the finder's Optional into a stream of zero or one element so it can be used directly
	 * in flatMap.
	 */
	private Stream<MappedFields> findMappedFieldsForModelField(Field<?> modelField, RepositoryCollection collection) {
		return mappedFieldFinder.findMappedFieldsForModelField(modelField, collection)
				.map(Stream::of)
				.orElseGet(Stream::empty);
	}
	
	/**
	 * Same adaptation as above, but the artifact creation field is looked up as a repository
	 * field.
	 */
	private Stream<MappedFields> findMappedFieldsForArtifactField(Field<?> artifactField, RepositoryCollection collection) {
		return mappedFieldFinder.findMappedFieldsForRepositoryField(artifactField, collection)
				.map(Stream::of)
				.orElseGet(Stream::empty);
	}
	
	/**
	 * A partition without a creation schema gives an empty list. Only fields that are required and
	 * not read-only are kept, so a required read-only field and an optional writable one are both
	 * dropped.
	 */
	private List<Field<?>> computeFieldsRequiredToCreateArtifact(CollectionPartition partition) {
		return collectionPartitionSchemaService.getArtifactCreationSchema(partition)
				.map(s -> s.getFields().stream())
				.orElse(Stream.empty())
				.filter(FieldPredicates.required().and(FieldPredicates.not(FieldPredicates.readOnly())))
				.collect(Collectors.toList());
	}
	
}
