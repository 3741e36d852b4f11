/*
 * When an artifact model is updated, this finds the integrations whose collections belong to that
 * model and drops each field-specific conflict resolution whose field no longer resolves within
 * the model's working copy, then stores the rebuilt integrations. getUpdateElementConsequences
 * runs the same filtering without storing anything, so it can report which integrations the update
 * will change. Both paths go through getIntegrationsReferencingArtifactModel and then
 * removeInvalidFieldConflictResolutions. That method returns empty when nothing changed, so only
 * integrations that actually lose a resolution are reported or written. Creating or deleting an
 * element triggers nothing here.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConflictResolutionIntegrityConstraint implements ConfigurationIntegrityConstraint {

	/**
	 * Used only to give each reported consequence the integration's display label.
	 */
	private final LabelProvider labelProvider;

	@Inject
	ConflictResolutionIntegrityConstraint(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
		// no-op
	}

	@Override
	public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
			Object originalElement) {
		// Only artifact model updates can invalidate field conflict resolutions; updates to any
		// other element type are ignored.
		if (element instanceof ArtifactModel) {
			ArtifactModel model = (ArtifactModel) element;
			// The list holds only integrations that lost at least one field resolution, so
			// unaffected integrations are never rewritten.
			getAndRemoveInvalidFieldConflictResolutionsFromAffectedIntegrations(configurationManagementService, model)
					.forEach(
							integration -> updateIntegration(configurationManagementService, integration));
		}
	}

	@Override
	public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
		// no-op
	}

	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
			ConfigurationManagementService configurationManagementService, Object element) {
		return ImmutableList.of();
	}

	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
			ConfigurationManagementService configurationManagementService, Object updatedElement) {
		if (updatedElement instanceof ArtifactModel) {
			ArtifactModel model = (ArtifactModel) updatedElement;
			// The same message is attached to every consequence, whichever fields actually
			// changed.
			String consequenceMessage = "Field specific conflict resolutions which utilize the modified or removed field(s) will be deleted from the integration.";
			// Each affected integration yields one UPDATE consequence under the entity type name
			// "Integration".
			return getAffectedIntegrations(configurationManagementService, model)
					.stream()
					.map(integration -> ConfigurationChangeConsequence.createWithMessage(integration,
							"Integration", labelProvider.getLabel(integration), EntityAction.UPDATE, consequenceMessage))
					.collect(Collectors.toList());
		}
		return ImmutableList.of();
	}

	private List<Integration> getAndRemoveInvalidFieldConflictResolutionsFromAffectedIntegrations(
			ConfigurationManagementService configurationManagementService, ArtifactModel artifactModel) {
		// Optional::stream drops integrations that needed no change; what remains are rebuilt
		// copies, not the stored instances.
		return getIntegrationsReferencingArtifactModel(configurationManagementService, artifactModel)
				.stream()
				.map(integration -> removeInvalidFieldConflictResolutions(integration, artifactModel))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	private List<Integration> getAffectedIntegrations(ConfigurationManagementService configurationManagementService, ArtifactModel artifactModel) {
		// The rebuilt integration is computed only to test whether anything would be removed; the
		// original instances are returned, and the filtering runs again when the update is
		// applied.
		return getIntegrationsReferencingArtifactModel(configurationManagementService, artifactModel)
				.stream()
				.filter(integration -> removeInvalidFieldConflictResolutions(integration, artifactModel).isPresent())
				.collect(Collectors.toList());
	}

	/**
	 * Returns empty when every collection pair comes back equal to the original; otherwise a copy
	 * of the integration with only its collection pairs replaced.
	 */
	private Optional<Integration> removeInvalidFieldConflictResolutions(Integration integration,
			ArtifactModel artifactModel) {
		List<CollectionPair> pairsWithValidFieldConflictResolutions = removeInvalidFieldConflictResolutions(
				integration.getCollectionPairs(), artifactModel);
		// Unchanged pairs come back as the very same objects, so list equality holds exactly when
		// no pair was rebuilt.
		if (pairsWithValidFieldConflictResolutions.equals(integration.getCollectionPairs())) {
			return Optional.empty();
		}
		return Optional.of(integration.copy()
				.collectionPairs(pairsWithValidFieldConflictResolutions)
				.create());
	}

	private List<CollectionPair> removeInvalidFieldConflictResolutions(List<CollectionPair> collectionPairs,
			ArtifactModel artifactModel) {
		// Keeps the order and count of pairs; only their conflict resolutions may change.
		return collectionPairs.stream()
				.map(cp -> removeInvalidFieldConflictResolutions(cp, artifactModel))
				.collect(Collectors.toList());
	}

	private CollectionPair removeInvalidFieldConflictResolutions(CollectionPair collectionPair,
			ArtifactModel artifactModel) {
		// Pairs with no conflict resolution, or with no field-specific entries, are returned
		// untouched.
		if (collectionPair.getConflictResolution().isPresent()
				&& !collectionPair.getConflictResolution().get().getFieldConflictResolutions().isEmpty()) {
			ConflictResolution conflictResolution = collectionPair.getConflictResolution().get();
			// A field resolution survives only if its field still resolves within a working copy
			// of the updated model; for example, a resolution on a field removed from the model
			// resolves to empty and is dropped. A working copy is created for each resolution
			// tested.
			List<FieldConflictResolution> filtered = collectionPair
					.getConflictResolution()
					.get()
					.getFieldConflictResolutions()
					.stream()
					.filter(resolution -> resolution.getField()
							.resolveWithin(artifactModel.createWorkingCopy())
							.isPresent())
					.collect(Collectors.toList());
			// Returning the original pair when nothing was dropped is what lets the caller's
			// equality check detect "no change".
			if (conflictResolution.getFieldConflictResolutions().equals(filtered)) {
				return collectionPair;
			}

			// The default strategy is kept as is; only the field list shrinks, possibly to empty.
			ConflictResolution updated = new ConflictResolution(
					conflictResolution.getDefaultStrategy(),
					filtered);
			return collectionPair
					.copy()
					.conflictResolution(Optional.of(updated))
					.create();
		}
		return collectionPair;
	}

	/**
	 * An integration references the model when any of its collection ids belongs to a collection
	 * whose artifact model id equals the model's id; every integration and collection is loaded to
	 * decide this.
	 */
	private List<Integration> getIntegrationsReferencingArtifactModel(
			ConfigurationManagementService configurationManagementService, ArtifactModel artifactModel) {
		List<Integration> integrations = integrationPersistenceService(configurationManagementService).list();
		// Comparing from the model's id means a collection with a null artifact model id simply
		// does not match.
		List<String> collectionsMappedToModelIds = collectionPersistenceService(configurationManagementService)
				.list()
				.stream()
				.filter(c -> artifactModel.getId().equals(c.getArtifactModelId()))
				.map(Collection::getId)
				.collect(Collectors.toList());
		return integrations.stream()
				.filter(i -> i.getCollectionIds().stream().anyMatch(collectionsMappedToModelIds::contains))
				.collect(Collectors.toList());
	}

	private ConfigurationPersistenceService<Integration> integrationPersistenceService(
			ConfigurationManagementService configurationManagementService) {
		return configurationManagementService.getConfigurationPersistenceService(Integration.class);
	}

	private ConfigurationPersistenceService<Collection> collectionPersistenceService(
			ConfigurationManagementService configurationManagementService) {
		return configurationManagementService.getConfigurationPersistenceService(Collection.class);
	}

	private void updateIntegration(ConfigurationManagementService configurationManagementService,
			Integration integration) {
		// Replaces the stored integration that has the same id with the rebuilt copy.
		integrationPersistenceService(configurationManagementService)
				.update(new IntegrationIdPredicate(integration.getId()), integration);
	}
}
