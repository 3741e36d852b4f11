/*
 * Keeps stored integrations consistent with changes to collections, artifact models and
 * artifact-and-model mappings. Deleting a collection drops the pairs that name it. Deleting a
 * model drops pairs whose source collection uses that model or has no model. Updating a model
 * clears a source lookup key field that no longer resolves in the new schema. Updating a mapping
 * strips comment, attachment or test step flows when that mapping loses the matching field
 * mapping. Each cascade builds a new pair list and compares it with the stored one. It saves the
 * integration only if the list changed, and the consequence methods describe the model-delete and
 * mapping-update effects before they are applied.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.CollectionPairBuilder;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component and reacts to configuration events rather than being called
 * directly; it holds no mutable state between calls.
 */
@Component
class IntegrationCollectionPairIntegrityConstraint implements ConfigurationIntegrityConstraint {

	/**
	 * Used only to produce the human-readable integration label shown in change consequences.
	 */
	private final LabelProvider labelProvider;
	/**
	 * Provider-wrapped, so each use calls get() and resolves the service lazily; every collection
	 * lookup in this class goes through it.
	 */
	private final Provider<CollectionService> collectionService;
	private final Provider<ArtifactAndModelMappingService> mappingService;

	/**
	 * Guava null checks make a missing dependency fail at construction with a NullPointerException
	 * instead of later during a cascade.
	 */
	@Inject
	IntegrationCollectionPairIntegrityConstraint(final LabelProvider labelProvider,
			Provider<CollectionService> collectionService, Provider<ArtifactAndModelMappingService> mappingService) {
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
		this.collectionService = Preconditions.checkNotNull(collectionService);
		this.mappingService = Preconditions.checkNotNull(mappingService);
	}

	/**
	 * Creating an entity cannot invalidate an existing collection pair, so nothing cascades here.
	 */
	@Override
	public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
	}

	/**
	 * Only model and mapping updates cascade; for a mapping, originalElement is taken as the
	 * version before the update.
	 */
	@Override
	public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
			Object originalElement) {
		if (element instanceof ArtifactModel) {
			cascadeModelUpdateToCollectionPairs(configurationManagementService, (ArtifactModel) element);
		} else if (element instanceof ArtifactAndModelMapping) {
			cascadeMappingUpdateToCollectionPairs(configurationManagementService, (ArtifactAndModelMapping) element,
					(ArtifactAndModelMapping) originalElement);
		}
	}

	/**
	 * Collection and model deletions are the only deletions handled; other element types are
	 * ignored.
	 */
	@Override
	public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
		if (element instanceof Collection) {
			cascadeCollectionDeletionToCollectionPairs(configurationManagementService, (Collection) element);
		} else if (element instanceof ArtifactModel) {
			cascadeModelDeletionToCollectionPairs(configurationManagementService, (ArtifactModel) element);
		}
	}

	/**
	 * Remove per-entity flows when a mapping is removed
	 */
	private void cascadeMappingUpdateToCollectionPairs(ConfigurationManagementService configurationManagementService,
			ArtifactAndModelMapping mapping, ArtifactAndModelMapping originalMapping) {
		// Only integrations with a collection that uses the mapping in either direction are
		// visited, and each of the three checks below works on the previous result so removals
		// accumulate.
		persistenceService(configurationManagementService).list().stream()
				.filter(integrationContainsMapping(mapping))
				.forEach(integration -> {
					// An immutable snapshot is taken so the equality check at the end can tell
					// whether any removal actually changed a pair.
					List<CollectionPair> originalCollectionPairs = ImmutableList
							.copyOf(integration.getCollectionPairs());
					List<CollectionPair> updatedCollectionPairs = originalCollectionPairs;

					// Example: the original mapping had a one-to-one comments field mapping and
					// the new one has none, so pairs touching the mapping lose their comment flow.
					if (isMappingDeleted(mapping, originalMapping, StandardFields.COMMENTS)) {
						updatedCollectionPairs = removeFlow(updatedCollectionPairs, mapping.getId(),
								(pair) -> removeCommentFlow(ValueType.createMultiValueType(Comment.class), pair));
					}

					if (isMappingDeleted(mapping, originalMapping, StandardFields.ATTACHMENTS)) {
						updatedCollectionPairs = removeFlow(updatedCollectionPairs, mapping.getId(),
								(pair) -> removeAttachmentFlow(ValueType.createMultiValueType(Attachment.class), pair));
					}

					if (isMappingDeleted(mapping, originalMapping, TestManagementStandardFields.TEST_STEPS)) {
						updatedCollectionPairs = removeFlow(updatedCollectionPairs, mapping.getId(),
								(pair) -> removeTestStepFlow(ValueType.createMultiValueType(TestStep.class), pair));
					}

					// Saving only on a real change avoids rewriting integrations that this mapping
					// edit did not affect.
					if (!originalCollectionPairs.equals(updatedCollectionPairs)) {
						update(configurationManagementService,
								integration.copy().collectionPairs(updatedCollectionPairs).create());
					}

				});
	}

	/**
	 * Evaluating this predicate retrieves each of the integration's collections, so its cost grows
	 * with the number of collections.
	 */
	private Predicate<Integration> integrationContainsMapping(ArtifactAndModelMapping mapping) {
		return integration -> integration.getCollectionIds().stream()
				.anyMatch(collectionId -> collectionHasMapping(collectionId, mapping.getId()));
	}

	/**
	 * Only repository collections can reference a mapping, and both the from-model and to-model id
	 * lists count; any other collection type yields false.
	 */
	private boolean collectionHasMapping(String collectionId, String mappingId) {
		Collection collection = collectionService.get().retrieve(collectionId);
		if (collection instanceof RepositoryCollection) {
			RepositoryCollection repositoryCollection = (RepositoryCollection) collection;

			return repositoryCollection.getMappingFromModelIds().contains(mappingId)
					|| repositoryCollection.getMappingToModelIds().contains(mappingId);
		}

		return false;
	}

	/**
	 * True only for "present before, absent after"; a field mapping that is kept, added, or was
	 * never there gives false.
	 */
	private boolean isMappingDeleted(ArtifactAndModelMapping mapping, ArtifactAndModelMapping originalMapping,
			StandardField standardField) {
		boolean isOriginalMappingPresent = isMappingPresent(originalMapping, standardField);
		boolean isNewMappingPresent = isMappingPresent(mapping, standardField);
		return (isOriginalMappingPresent && !isNewMappingPresent) ? true : false;
	}

	/**
	 * Only one-to-one field mappings whose descriptor matches the given standard field count;
	 * other mapping kinds are ignored.
	 */
	private boolean isMappingPresent(ArtifactAndModelMapping mapping, StandardField standardField) {
		return mapping
				.getArtifactMappings()
				.getFieldMappings()
				.stream()
				.filter(MappingPredicates.isOneToOneFieldMappingMatching(
						FieldDescriptorPredicates.standardField(standardField)))
				.findAny()
				.isPresent();
	}

	/**
	 * Pairs where neither the source nor the target collection uses the mapping pass through
	 * untouched; the order of pairs is preserved.
	 */
	private List<CollectionPair> removeFlow(List<CollectionPair> collectionPairs, String mappingId,
			Function<CollectionPair, CollectionPair> removeFlowFunction) {
		return collectionPairs
				.stream()
				.map(pair -> {
					if (!collectionHasMapping(pair.getSourceCollectionId(), mappingId)
							&& !collectionHasMapping(pair.getTargetCollectionId(), mappingId)) {
						return pair;
					}

					return removeFlowFunction.apply(pair);
				})
				.collect(Collectors.toList());
	}

	/**
	 * Besides emptying the comment flow, every field flow whose model field has the multi-valued
	 * Comment type is forced to NEVER.
	 */
	private CollectionPair removeCommentFlow(ValueType<List<Comment>> type, CollectionPair pair) {
		CollectionPairBuilder builder = pair.copy();
		builder.commentFlow(ImmutableList.of());
		builder.fieldFlow(updateFieldFlowWithNeverForType(type, builder));
		return builder.create();
	}

	/**
	 * Mirrors the comment case: the attachment flow becomes empty and every field flow of the
	 * multi-valued Attachment type becomes NEVER.
	 */
	private CollectionPair removeAttachmentFlow(ValueType<List<Attachment>> type, CollectionPair pair) {
		CollectionPairBuilder builder = pair.copy();
		builder.attachmentFlow(Optional.empty());
		builder.fieldFlow(updateFieldFlowWithNeverForType(type, builder));
		return builder.create();
	}

	/**
	 * Test steps have no dedicated flow on the builder, so only the field flows of the
	 * multi-valued TestStep type are changed.
	 */
	private CollectionPair removeTestStepFlow(ValueType<List<TestStep>> type, CollectionPair pair) {
		CollectionPairBuilder builder = pair.copy();
		builder.fieldFlow(updateFieldFlowWithNeverForType(type, builder));
		return builder.create();
	}

	/**
	 * Matching is by value type equality, so every model field of that type is set to NEVER, not
	 * just one field; all other flows keep their position and setting.
	 */
	private <T> List<FieldFlow> updateFieldFlowWithNeverForType(ValueType<T> type, CollectionPairBuilder builder) {
		return builder.getFieldFlow().stream().map(flow -> {
			if (type.equals(flow.getModelField().getValueType())) {
				return FieldFlow.create(flow.getModelField(), FieldFlow.Flow.NEVER);
			}
			return flow;
		}).collect(Collectors.toList());
	}

	/**
	 * A pair is removed when either its source or its target is the deleted collection.
	 */
	private void cascadeCollectionDeletionToCollectionPairs(ConfigurationManagementService configurationManagementService,
			Collection collection) {
		for (Integration integration : persistenceService(configurationManagementService).list()) {
			// Removal works on a copy so the loop can keep iterating the integration's own list
			// unchanged.
			List<CollectionPair> pairs = new ArrayList<CollectionPair>(integration.getCollectionPairs());
			for (CollectionPair pair : integration.getCollectionPairs()) {
				if (pair.getSourceCollectionId().equals(collection.getId())
						|| pair.getTargetCollectionId().equals(collection.getId())) {
					pairs.remove(pair);
				}
			}
			if (!pairs.equals(integration.getCollectionPairs())) {
				update(configurationManagementService, integration.copy().collectionPairs(pairs).create());
			}
		}
	}

	/**
	 * Unlike collection deletion, only the source side is checked, and a pair also goes if its
	 * source collection already has no model; the builder's generateCollectionPairs step runs
	 * before saving.
	 */
	private void cascadeModelDeletionToCollectionPairs(ConfigurationManagementService configurationManagementService,
			ArtifactModel model) {
		for (Integration integration : persistenceService(configurationManagementService).list()) {
			List<CollectionPair> pairs = new ArrayList<CollectionPair>(integration.getCollectionPairs());
			for (CollectionPair pair : integration.getCollectionPairs()) {
				if (sourceModelIsDeleted(pair) || sourceReferencesModel(pair, model.getId())) {
					pairs.remove(pair);
				}
			}
			if (!pairs.equals(integration.getCollectionPairs())) {
				update(configurationManagementService,
						integration.copy().collectionPairs(pairs).generateCollectionPairs().create());
			}
		}
	}

	/**
	 * Assumes retrieve returns a collection for every source id, since the result is dereferenced
	 * without a check.
	 */
	private boolean sourceModelIsDeleted(CollectionPair pair) {
		Collection sourceCollection = collectionService.get().retrieve(pair.getSourceCollectionId());
		// If our model has been deleted (setting to null), then this pair is irrelevant.
		return sourceCollection.getArtifactModelId() == null;
	}

	/**
	 * Rebuilds the full pair list in order. Only pairs whose source uses the updated model and
	 * that have a lookup key field are re-examined.
	 */
	private void cascadeModelUpdateToCollectionPairs(ConfigurationManagementService configurationManagementService,
			ArtifactModel element) {
		for (Integration integration : persistenceService(configurationManagementService).list()) {
			List<CollectionPair> pairs = new ArrayList<CollectionPair>();
			for (CollectionPair pair : integration.getCollectionPairs()) {
				if (sourceReferencesModel(pair, element.getId())) {
					if (pair.getSourceLookupKeyField().isPresent()) {
						pair = updateSourceLookupKeyField(element, pair);
					}
				}
				pairs.add(pair);
			}

			if (!pairs.equals(integration.getCollectionPairs())) {
				update(configurationManagementService,
						integration.copy().collectionPairs(pairs).generateCollectionPairs().create());
			}
		}
	}

	/**
	 * The resolved field itself is unused; only whether it resolves matters. Example: if the key
	 * field was removed from the new schema, the key becomes Optional.empty while the rest of the
	 * pair stays the same.
	 */
	private CollectionPair updateSourceLookupKeyField(ArtifactModel element, CollectionPair pair) {
		Optional<?> referencedField = pair.getSourceLookupKeyField().get()
				.resolveWithin(element.getArtifactSchemaModel().getSchema());
		if (!referencedField.isPresent()) {
			pair = pair.copy().sourceLookupKeyField(Optional.empty()).create();
		}
		return pair;
	}

	/**
	 * equals is called on the argument, so a source collection with a null model id returns false
	 * rather than throwing.
	 */
	private boolean sourceReferencesModel(CollectionPair pair, String artifactModelId) {
		Collection sourceCollection = collectionService.get().retrieve(pair.getSourceCollectionId());
		return artifactModelId.equals(sourceCollection.getArtifactModelId());
	}

	/**
	 * True if any pair's source collection uses the model; targets are not considered.
	 */
	private boolean sourceReferencesModel(Integration integration, String artifactModelId) {
		return integration
				.getCollectionPairs()
				.stream()
				.anyMatch(
						input -> {
							return sourceReferencesModel(input, artifactModelId);
						});
	}

	/**
	 * Only artifact model deletions produce consequences: one UPDATE entry for each integration
	 * whose pair sources use the model.
	 */
	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
			ConfigurationManagementService configurationManagementService, Object element) {
		List<ConfigurationChangeConsequence> consequences = new ArrayList<ConfigurationChangeConsequence>();

		if (element instanceof ArtifactModel) {
			ArtifactModel model = (ArtifactModel) element;

			List<Integration> integrations = persistenceService(configurationManagementService).list();

			for (Integration integration : integrations) {
				if (sourceReferencesModel(integration, model.getId())) {
					consequences.add(ConfigurationChangeConsequence.create(integration, "Integration",
							labelProvider.getLabel(integration), EntityAction.UPDATE));
				}
			}
		}

		return consequences;
	}

	/**
	 * Only mapping updates produce consequences here; other updated element types yield an empty
	 * list.
	 */
	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
			ConfigurationManagementService configurationManagementService, Object updatedElement) {
		List<ConfigurationChangeConsequence> consequences = new ArrayList<>();

		if (updatedElement instanceof ArtifactAndModelMapping) {
			addMappingConsequences(configurationManagementService, updatedElement, consequences);
		}

		return consequences;
	}

	/**
	 * The original comes from the mapping service, so the service must still hold the pre-update
	 * mapping; otherwise no removal would be detected and no consequence reported.
	 */
	private void addMappingConsequences(ConfigurationManagementService configurationManagementService,
			Object updatedElement, List<ConfigurationChangeConsequence> consequences) {
		ArtifactAndModelMapping mapping = (ArtifactAndModelMapping) updatedElement;

		ArtifactAndModelMapping originalMapping = mappingService.get().retrieve(mapping.getId());
		persistenceService(configurationManagementService).list().stream()
				.filter(integrationContainsMapping(mapping))
				.forEach(integration -> {
					List<String> flowConsequences = new ArrayList<>();

					if (isMappingDeleted(mapping, originalMapping, StandardFields.COMMENTS)) {
						flowConsequences.add("comment flow");
					}

					if (isMappingDeleted(mapping, originalMapping, StandardFields.ATTACHMENTS)) {
						flowConsequences.add("attachment flow");
					}

					if (isMappingDeleted(mapping, originalMapping, TestManagementStandardFields.TEST_STEPS)) {
						flowConsequences.add("test step flow");
					}

					// One consequence per integration combines all removed flows into a single
					// message, for example "Comment flow and attachment flow will be removed from
					// this integration."
					if (!flowConsequences.isEmpty()) {
						consequences
								.add(ConfigurationChangeConsequence
										.createWithMessage(
												integration,
												"Integration",
												labelProvider.getLabel(integration),
												EntityAction.UPDATE,
												MessageFormat.format(
														"{0} will be removed from this integration.",
														getFlowsToString(flowConsequences))));
					}
				});
	}

	/**
	 * Requires a non-empty list, since substring(0, 1) fails on an empty string. Example:
	 * ["comment flow", "attachment flow", "test step flow"] becomes "Comment flow, attachment flow
	 * and test step flow"; a single item becomes "Comment flow".
	 */
	private String getFlowsToString(List<String> flowConsequences) {
		String flowsAsString = flowConsequences.stream().collect(Collectors.joining(", "));

		if (flowConsequences.size() > 1) {
			flowsAsString = flowConsequences.stream().limit(flowConsequences.size() - 1)
					.collect(Collectors.joining(", "))
					+ " and "
					+ flowConsequences.get(flowConsequences.size() - 1);
		}

		return String.valueOf(flowsAsString.substring(0, 1).toUpperCase(Locale.ENGLISH)) + flowsAsString.substring(1);
	}

	/**
	 * The stored entry is matched by id, which copy() keeps, so the rebuilt integration replaces
	 * its predecessor.
	 */
	private void update(ConfigurationManagementService configurationManagementService, Integration integration) {
		persistenceService(configurationManagementService)
				.update(new IntegrationIdPredicate(integration.getId()), integration);
	}

	/**
	 * Looked up again on each call from the management service passed to the event, not cached in
	 * a field.
	 */
	private ConfigurationPersistenceService<Integration> persistenceService(
			ConfigurationManagementService configurationManagementService) {
		return configurationManagementService.getConfigurationPersistenceService(Integration.class);
	}
}
