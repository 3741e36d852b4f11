/*
 * Computes which model fields, fed by a given artifact joint, actually matter to an integration.
 * It reads the collection's mapping to the model and keeps the field mappings that have at least
 * one source located in that joint. It then returns their target model fields that either flow in
 * some collection pair starting at this collection or are used in the integration's filters. An
 * empty result means the joint cannot influence the integration.
 */
package com.selvovo.internal.hub.joint.artifacts;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.IntegrationFilterFieldsProvider;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactJointFieldFlowService {

	private final FieldFlowService fieldFlowService;
	private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;

	private final IntegrationFilterFieldsProvider integrationFilterFieldsProvider;

	@Inject
	ArtifactJointFieldFlowService(FieldFlowService fieldFlowService,
			RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService,
			IntegrationFilterFieldsProvider integrationFilterFieldsProvider) {
		this.integrationFilterFieldsProvider = integrationFilterFieldsProvider;
		this.fieldFlowService = fieldFlowService;
		this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
	}


	/**
	 * Returns an immutable set. It is empty when no mapping to the model exists or no mapping
	 * draws on the joint, and in that case the flow and filter lookups are skipped. Example: a
	 * mapping with targets {title, owner}, where only title flows and owner is a filter field,
	 * yields both; a target that is neither is dropped.
	 */
	Set<FieldDescriptor<?>> getUsedModelFieldsWithArtifactJointSource(Integration integration,
			RepositoryCollection repositoryCollection, ArtifactJoint artifactJoint) {
		List<FieldMapping> fieldMappings = this.getFieldMappingsWithArtifactJointFieldAsSource(repositoryCollection,
				artifactJoint);

		if (fieldMappings.isEmpty()) {
			return ImmutableSet.of();
		}

		Set<FieldDescriptor<?>> flowingModelFields = getFlowingModelFieldDescriptors(integration,
				repositoryCollection);

		Set<FieldDescriptor<?>> filterFields = integrationFilterFieldsProvider
				.getModelFieldDescriptorsUsedInFilters(integration, repositoryCollection);

		return fieldMappings.stream().map(Mapping::getTargets).flatMap(Collection::stream)
				.filter(field -> (flowingModelFields.contains(field) || filterFields.contains(field)))
				.collect(ImmutableSet.toImmutableSet());
	}

	/**
	 * A collection with no mapping to the model gives an empty list rather than an error.
	 */
	private List<FieldMapping> getFieldMappingsWithArtifactJointFieldAsSource(
			RepositoryCollection repositoryCollection, ArtifactJoint artifactJoint) {
		Optional<ArtifactAndModelMapping> toModelMapping = repositoryCollectionArtifactAndModelMappingService
				.getMappingToModel(repositoryCollection);

		if (!toModelMapping.isPresent()) {
			return ImmutableList.of();
		}

		return toModelMapping.get().getMappings().getFieldMappings().stream()
				.filter(fieldMapping ->
				hasSourceFromArtifactJoint(fieldMapping, artifactJoint)).collect(Collectors.toList());
	}

	/**
	 * A source counts when its origin's entity location carries a joint id equal to this joint's
	 * id; sources without a joint id never match.
	 */
	private boolean hasSourceFromArtifactJoint(FieldMapping fieldMapping, ArtifactJoint artifactJoint) {
		return fieldMapping.getSources().stream()
				.anyMatch(fd -> fd.getOrigin().getEntityLocation().getJointId().filter(artifactJoint.getId()::equals).isPresent());
	}

	/**
	 * Only collection pairs whose source side is this collection contribute, and duplicate fields
	 * across pairs collapse in the set.
	 */
	private Set<FieldDescriptor<?>> getFlowingModelFieldDescriptors(Integration integration,
			RepositoryCollection repositoryCollection) {
		return integration.getCollectionPairs().stream()
				.filter(cp -> cp.getSourceCollectionId().equals(repositoryCollection.getId()))
				.map(fieldFlowService::getAllPossibleFieldFlows).map(this::getFlowingFieldDescriptors)
				.flatMap(List::stream).collect(Collectors.toSet());
	}

	/**
	 * Any flow other than NEVER counts as flowing, whatever its direction.
	 */
	private List<FieldDescriptor<?>> getFlowingFieldDescriptors(List<List<FieldFlow>> fieldFlows) {
		return fieldFlows.stream().flatMap(List::stream)
				.filter(fieldFlow -> !fieldFlow.getFlow().equals(FieldFlow.Flow.NEVER))
				.map(FieldFlow::getModelField)
				.collect(Collectors.toList());
	}

}
