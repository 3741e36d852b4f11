/*
 * Finds field flows that conflict between the two directions of a bidirectional integration. For
 * each collection pair that has an opposite pair, with source and target swapped, it compares the
 * default field flow lists of both directions and then the conditional lists position by position.
 * A flow of the first pair is reported when three things hold: the opposite list gives the same
 * model field a conflicting flow, both target collections map that field with a value
 * transformation, and at least one target reads and writes the same collection fields for it. The
 * opposite pair is recorded as checked so each couple is reported once, keyed by the pair met
 * first.
 */
package com.selvovo.services.integration;

import static com.google.common.collect.ImmutableListMultimap.flatteningToImmutableListMultimap;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConditionalFieldFlowList;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class FieldFlowValidator {

	private final FieldFlowService fieldFlowService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactAndModelMappingService artifactEntityMappingModelService;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;

	@Inject
	public FieldFlowValidator(FieldFlowService fieldFlowService,
			RepositoryCollectionService repositoryCollectionService,
			ArtifactAndModelMappingService artifactEntityMappingModelService,
			RepositoryCollectionArtifactAndModelMappingService mappingModelService) {
		this.fieldFlowService = fieldFlowService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.artifactEntityMappingModelService = artifactEntityMappingModelService;
		this.mappingModelService = mappingModelService;
	}

	/**
	 * For pairs A→B and B→A, A→B is processed, B→A is added to checkedPairs and then filtered out,
	 * so only A→B becomes a key. This relies on the sequential stream running each pair's value
	 * function before the next pair reaches the filter. Pairs without an opposite or without
	 * invalid flows add no entries.
	 */
	public ListMultimap<CollectionPair, IndexedFieldFlow> getInvalidFieldFlows(Integration integration) {
		List<CollectionPair> collectionPairs = integration.getCollectionPairs();
		Set<CollectionPair> checkedPairs = new HashSet<>();
		return collectionPairs.stream()
				.filter(collectionPair -> !checkedPairs.contains(collectionPair))
				.collect(flatteningToImmutableListMultimap(collectionPair -> collectionPair,
						collectionPair -> getInvalidFieldFlows(integration, collectionPair, checkedPairs).stream()));
	}

	private List<IndexedFieldFlow> getInvalidFieldFlows(Integration integration, CollectionPair collectionPair,
			Set<CollectionPair> checkedPairs) {
		return getOppositePair(integration, collectionPair).map(oppositePair -> {
			// The public method's filter reads this side effect; without it, both directions of a
			// couple would be compared and reported.
			checkedPairs.add(oppositePair);
			return getInvalidFieldFlowsForCollectionPair(collectionPair, oppositePair);
		}).orElse(ImmutableList.of());
	}

	private List<IndexedFieldFlow> getInvalidFieldFlowsForCollectionPair(CollectionPair collectionPair,
			CollectionPair oppositePair) {
		List<IndexedFieldFlow> fieldFlows = new ArrayList<>(getInvalidDefaultFieldFlows(collectionPair, oppositePair));
		fieldFlows.addAll(getInvalidConditionalFieldFlows(collectionPair, oppositePair));
		return fieldFlows;
	}

	private List<IndexedFieldFlow> getInvalidDefaultFieldFlows(CollectionPair collectionPair,
			CollectionPair oppositePair) {
		// Default lists carry a null index and, through the empty Optional, an empty list name.
		return getInvalidFieldFlows(collectionPair, oppositePair,
				fieldFlowService.getDefaultFieldFlow(collectionPair),
				fieldFlowService.getDefaultFieldFlow(oppositePair),
				null,
				Optional.empty());
	}

	private List<IndexedFieldFlow> getInvalidConditionalFieldFlows(CollectionPair collectionPair,
			CollectionPair oppositePair) {
		List<ConditionalFieldFlowList> conditionalFieldFlowLists = fieldFlowService.getConditionalFieldFlowLists(collectionPair);
		List<ConditionalFieldFlowList> oppositeConditionalFieldFlowLists = fieldFlowService.getConditionalFieldFlowLists(oppositePair);  

		List<IndexedFieldFlow> fieldFlows = new ArrayList<>();
		// Conditional lists are matched to the opposite pair's lists by position; lists without a
		// counterpart at the same position in the opposite pair are not compared.
		for (int i = 0; i < Math.min(conditionalFieldFlowLists.size(), oppositeConditionalFieldFlowLists.size()); i++) {
			// The reported index and name come from this pair's list; the opposite list at the
			// same position is used only for comparison.
			fieldFlows.addAll(getInvalidFieldFlows(collectionPair, oppositePair,
					conditionalFieldFlowLists.get(i).getFieldFlow(),
					oppositeConditionalFieldFlowLists.get(i).getFieldFlow(),
					i,
					Optional.of(conditionalFieldFlowLists.get(i).getName())));
		}
		return fieldFlows;
	}

	private List<IndexedFieldFlow> getInvalidFieldFlows(CollectionPair collectionPair, CollectionPair oppositePair,
			List<FieldFlow> fieldFlows, List<FieldFlow> oppositeFieldFlows, @Nullable Integer index, Optional<String> fieldFlowListName) {
		// Only flows of this pair are returned, each wrapped with the list index and name; an
		// absent name becomes an empty string.
		return fieldFlows.stream()
				.map(fieldFlow -> getInvalidFieldFlow(collectionPair, oppositePair, oppositeFieldFlows, fieldFlow))
				.filter(Optional::isPresent).map(Optional::get)
				.map(fieldFlow -> new IndexedFieldFlow(fieldFlow, index, fieldFlowListName.orElse("")))
				.collect(Collectors.toList());
	}

	private Optional<FieldFlow> getInvalidFieldFlow(CollectionPair collectionPair, CollectionPair oppositePair,
			List<FieldFlow> oppositeFieldFlows,
			FieldFlow fieldFlow) {
		FieldDescriptor<?> modelField = fieldFlow.getModelField();
		// Only the first opposite flow with an equal model field is compared; a field with no
		// opposite flow is never invalid.
		Optional<FieldFlow> oppositeFieldFlow = findFieldFlowForField(oppositeFieldFlows, modelField);
		if (oppositeFieldFlow.isPresent()) {
			boolean isInvalidFlow = isFlowInvalidForFieldFlowPair(fieldFlow, oppositeFieldFlow.get(), collectionPair,
					oppositePair, modelField);
			if (isInvalidFlow) {
				return Optional.of(fieldFlow);
			}
		}
		return Optional.empty();
	}

	private boolean isFlowInvalidForFieldFlowPair(FieldFlow fieldFlow, FieldFlow oppositeFieldFlow,
			CollectionPair collectionPair,
			CollectionPair oppositePair, FieldDescriptor<?> modelField) {
		// All four conditions must hold, and the flow comparison runs first, so repository lookups
		// are skipped for flows that do not conflict. The last check keeps the flow valid when
		// neither target collection maps the model field back onto a collection field it also
		// writes.
		return conflictsWithOppositeFlow(fieldFlow.getFlow(), oppositeFieldFlow.getFlow()) &&
				repositoryCollectionFieldIsMappedWithTransform(collectionPair.getTargetCollectionId(), modelField) &&
				repositoryCollectionFieldIsMappedWithTransform(oppositePair.getTargetCollectionId(), modelField) &&
				!onlyUnidirectionalMappings(collectionPair, oppositePair, modelField);
	}

	private boolean onlyUnidirectionalMappings(CollectionPair collectionPair, CollectionPair oppositePair,
			FieldDescriptor<?> modelField) {
		return modelFieldDoesNotReadAndWriteToSameFields(collectionPair.getTargetCollectionId(), modelField) && modelFieldDoesNotReadAndWriteToSameFields(
				oppositePair.getTargetCollectionId(), modelField);
	}

	private boolean modelFieldDoesNotReadAndWriteToSameFields(String repositoryCollectionId,
			FieldDescriptor<?> modelField) {
		RepositoryCollection repository = repositoryCollectionService.retrieve(repositoryCollectionId);
		// Collection fields the model field is written to: from every from-model mapping of the
		// repository, take the targets of the transformed field mappings whose sources include the
		// model field.
		Set<FieldDescriptor<?>> fieldsModelWritesTo = getMappedCollectionFieldsByModelField(repository.getMappingFromModelIds()
				.stream()
				.flatMap(mappingModelId -> artifactEntityMappingModelService.retrieve(mappingModelId)
						.getArtifactMappings().getFieldMappings().stream())
				.collect(Collectors.toList()), modelField, FieldMapping::getSources, Mapping::getTargets);

		// Collection fields written into the model field: take the sources of the transformed
		// to-model mappings that target it. The result is unwrapped with get and no presence
		// check, so the repository must have a to-model mapping.
		Set<FieldDescriptor<?>> fieldsWritingToModel = getMappedCollectionFieldsByModelField(mappingModelService
				.getMappingToModel(repository).get()
				.getArtifactMappings().getFieldMappings(), modelField, Mapping::getTargets, FieldMapping::getSources);

		// An empty intersection means the mapping is one-way in this repository; for example,
		// model to title plus title to model share title and give false.
		return Sets.intersection(fieldsWritingToModel, fieldsModelWritesTo).isEmpty();
	}

	private Set<FieldDescriptor<?>> getMappedCollectionFieldsByModelField(List<FieldMapping> fieldMappings,
			FieldDescriptor<?> modelField, Function<FieldMapping, List<FieldDescriptor<?>>> getModelFields,
			Function<FieldMapping, List<FieldDescriptor<?>>> getCollectionFields) {
		return fieldMappings.stream()
				.filter(mapping -> isMappedWithTransform(modelField, getModelFields, mapping))
				.flatMap(model -> getCollectionFields.apply(model).stream())
				.collect(Collectors.toSet());
	}

	private boolean repositoryCollectionFieldIsMappedWithTransform(String repositoryCollectionId,
			FieldDescriptor<?> field) {
		RepositoryCollection repository = repositoryCollectionService.retrieve(repositoryCollectionId);
		List<String> mappingFromModelIds = repository.getMappingFromModelIds();

		// A repository with no from-model mappings never counts as mapped, so it cannot make a
		// flow invalid.
		if (mappingFromModelIds.isEmpty()) {
			return false;
		}

		// Every from-model mapping needs at least one transformed mapping sourced from the field;
		// if one of two mappings lacks it, the result is false.
		return mappingFromModelIds.stream()
				.allMatch(mappingModelId -> {
					List<FieldMapping> fieldMappings = artifactEntityMappingModelService.retrieve(mappingModelId)
							.getArtifactMappings().getFieldMappings();
					return fieldMappings.stream()
							.anyMatch(model -> isMappedWithTransform(field, FieldMapping::getSources, model));
				});
	}

	private boolean isMappedWithTransform(FieldDescriptor<?> modelField,
			Function<FieldMapping, List<FieldDescriptor<?>>> getModelFields, FieldMapping mapping) {
		// A mapping counts only if its value transformation is set; mappings with no
		// transformation are ignored.
		return getModelFields.apply(mapping).contains(modelField) && mapping.getValueTransformation() != null;
	}

	/**
	 * Returns the first pair whose source and target are the given pair's target and source;
	 * further matches are ignored.
	 */
	private Optional<CollectionPair> getOppositePair(Integration integration, CollectionPair collectionPair) {
		return integration.getCollectionPairs().stream()
				.filter(pair -> pair.getTargetCollectionId().equals(collectionPair.getSourceCollectionId()) &&
						pair.getSourceCollectionId().equals(collectionPair.getTargetCollectionId()))
				.findFirst();
	}

	private Optional<FieldFlow> findFieldFlowForField(List<FieldFlow> fieldFlow, FieldDescriptor<?> field) {
		// Matches by plain equality of model fields, with no schema resolution; the first match
		// wins.
		return fieldFlow.stream().filter(fieldFlows -> fieldFlows.getModelField().equals(field)).findFirst();
	}

	/**
	 * Symmetric, because both orders are checked. For example, ALWAYS against
	 * ALWAYS_WITH_OVERWRITE conflicts, but ALWAYS against ALWAYS, or CREATION_ONLY against
	 * ALWAYS_WITH_OVERWRITE, does not.
	 */
	boolean conflictsWithOppositeFlow(FieldFlow.Flow leftFlow, FieldFlow.Flow rightFlow) {
		return invalidForwardPair(leftFlow, rightFlow) || invalidForwardPair(rightFlow, leftFlow);
	}

	private boolean invalidForwardPair(FieldFlow.Flow flow1, FieldFlow.Flow flow2) {
		return flow1 == FieldFlow.Flow.ALWAYS_WITH_OVERWRITE &&
				(flow2 == FieldFlow.Flow.ALWAYS_WITH_OVERWRITE || flow2 == FieldFlow.Flow.ALWAYS);
	}
}
