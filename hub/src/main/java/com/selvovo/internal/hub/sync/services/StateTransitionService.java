package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.TransitionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StateTransitionService {

	private final ArtifactStateTransitionService artifactStateTransitionService;
	private final RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionConfigurationsProvider;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;

	@Inject
	StateTransitionService(ArtifactStateTransitionService artifactStateTransitionService,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionConfigurationsProvider,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			CollectionPartitionArtifactService collectionPartitionArtifactService) {
		this.artifactStateTransitionService = artifactStateTransitionService;
		this.stateTransitionConfigurationsProvider = stateTransitionConfigurationsProvider;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
	}

	/**
	 * Applies the configured state transitions of the target collection whose fields are present in the source
	 * artifact.
	 */
	public TransitionResult applyStateTransitions(Integration integration,
			RepositoryCollection targetCollection,
			ArtifactAndModelMapping effectiveMappingToTarget,
			LogicalArtifact sourceLogicalArtifact,
			Artifact targetArtifact) {
		return applyStateTransitions(integration, targetCollection, effectiveMappingToTarget, sourceLogicalArtifact,
				targetArtifact, Optional.empty());
	}

	/**
	 * Applies the configured state transitions of the target collection whose fields are present in the source
	 * artifact and, if given, among the changed fields.
	 * 
	 * @param changedFields
	 *            the fields which have been changed; when absent, no transition is skipped for lack of changes
	 */
	public TransitionResult applyStateTransitions(Integration integration,
			RepositoryCollection targetCollection,
			ArtifactAndModelMapping effectiveMappingToTarget,
			LogicalArtifact sourceLogicalArtifact,
			Artifact targetArtifact,
			Optional<List<FieldDescriptor<?>>> changedFields) {

		// The context starts from the caller's target artifact and is replaced after each
		// successful transition.
		ArtifactStateTransitionContext transitionContext = ArtifactStateTransitionContext.create(
				sourceLogicalArtifact, targetArtifact, effectiveMappingToTarget);

		List<StateTransitionConfiguration> transitionConfigurations = stateTransitionConfigurationsProvider
				.getStateTransitionConfigurations(
						targetCollection);

		CollectionPartition targetPartition = repositoryCollectionArtifactService
				.resolvePartition(targetCollection, targetArtifact);

		// Results are collected in configuration order and merged at the end.
		List<TransitionResult> transitionResults = new ArrayList<>();

		for (StateTransitionConfiguration transitionConfiguration : transitionConfigurations) {
			// Both filters must pass. A configuration is skipped when the source has none of its
			// fields, or when changed fields are given and none of them belong to it.
			if (!transitionFieldFoundWithinArtifact(transitionConfiguration, sourceLogicalArtifact)
					|| !transitionFieldFoundWithinChangedFields(changedFields, transitionConfiguration)) {
				// skip if the source logical artifact doesn't have any of the fields,
				// or none of them were changed
				continue;
			}

			TransitionResult result = artifactStateTransitionService.applyStateTransitions(transitionConfiguration,
					transitionContext);
			transitionResults.add(result);
			// Stop at the first failed transition. Later transitions would be evaluated against a
			// target in an unknown state, and the failing result is still included in the merged
			// result.
			if (result.encounteredException().isPresent()) {
				break;
			}
			// for any subsequent transition we need
			// the latest artifact to compare against to determine whether we're eligible
			// for another application of a state transition
			transitionContext = transitionContext
					.withTargetArtifact(collectionPartitionArtifactService.retrieveArtifactIncludingMappedRoutedAndStandardFields(
							targetArtifact.toHandle(), targetPartition.getId(), integration).getSourceArtifact());
		}

		// With no applicable configuration the result is TransitionResult.none().
		return transitionResults.stream()
				.reduce(TransitionResult.none(), TransitionResult::append);
	}

	// ensures that we don't attempt to apply a state transition when the source
	// artifact doesn't contain even a single field
	// subject to the state transition
	private boolean transitionFieldFoundWithinArtifact(StateTransitionConfiguration transitionConfiguration,
			LogicalArtifact logicalArtifact) {
		return transitionConfiguration.getModelFields()
				.stream()
				.map(configuredField -> configuredField.resolveWithin(logicalArtifact))
				.anyMatch(Optional::isPresent);
	}

	/*
	 * a state transition applies if any of its fields is among the given changed fields,
	 * or if no changed fields are given
	 */
	private boolean transitionFieldFoundWithinChangedFields(Optional<List<FieldDescriptor<?>>> changedFields,
			StateTransitionConfiguration transitionConfiguration) {
		return !changedFields.isPresent()
				|| transitionFieldFoundWithinChangedFields(transitionConfiguration, changedFields.get());
	}

	/**
	 * Copies the configured fields before retainAll so the configuration's own list is never
	 * modified. Matching relies on FieldDescriptor equality.
	 */
	private boolean transitionFieldFoundWithinChangedFields(StateTransitionConfiguration transitionConfiguration,
			List<FieldDescriptor<?>> changedFields) {
		List<FieldDescriptor<?>> fieldsInTransitionConfiguration = new ArrayList<>(
				transitionConfiguration.getModelFields());
		fieldsInTransitionConfiguration.retainAll(changedFields);
		return !fieldsInTransitionConfiguration.isEmpty();
	}
}
