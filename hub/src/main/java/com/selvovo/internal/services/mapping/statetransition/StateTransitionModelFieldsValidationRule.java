/*
 * Produces one error for each state transition configuration of a repository collection that
 * cannot work with the current artifact model. The base rule calls collectErrors, which takes each
 * configuration from retrieveStateTransitionConfigurations and maps it to either an error or null;
 * the nulls are then filtered out. Every error carries the collection's model mappings as its
 * cause context.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import java.util.Objects;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Validates that the model fields which require mappings for a given state transition are still present in the model.
 * 
 */
@Component
public class StateTransitionModelFieldsValidationRule extends StateTransitionValidationRule {

	@Inject
	StateTransitionModelFieldsValidationRule(ArtifactModelService artifactModelService,
			RepositoryCollectionStateTransitionConfigurationsProvider transitionModelProvider,
			HubContextService contextService, ArtifactAndModelMappingService mappingModelService) {
		super(artifactModelService, transitionModelProvider, contextService, mappingModelService);
	}

	/**
	 * The hook the base rule calls; its result stream holds only real problems because the nulls
	 * have been removed.
	 */
	@Override
	protected Stream<ApplicationError> collectErrors(RepositoryCollection repositoryCollection,
			ArtifactModel artifactModel) {
		return computeMissingModelFieldsForTransitionExtensions(repositoryCollection, artifactModel);
	}

	private Stream<ApplicationError> computeMissingModelFieldsForTransitionExtensions(
			RepositoryCollection repositoryCollection, final ArtifactModel artifactModel) {
		return retrieveStateTransitionConfigurations(repositoryCollection)
				.map(transitionModel -> validateStateTransitionScript(repositoryCollection, transitionModel,
						artifactModel)).filter(Objects::nonNull);
	}

	/**
	 * Null means the configuration is fine. An empty model field list is reported first and ends
	 * the check. Missing model fields only matter for a scripted configuration that has a script
	 * id, so an unscripted configuration passes even when its fields are gone.
	 */
	@Nullable
	private ApplicationError validateStateTransitionScript(RepositoryCollection collection,
			StateTransitionConfiguration transitionConfiguration, ArtifactModel artifactModel) {
		if (transitionConfiguration.getModelFields().isEmpty()) {
			return StateTransitionValidationRuleErrors.transitionModelHasNoConfiguredFields()
					.causeContext(contextWithModelMappings(collection)).create();
		}

		if (transitionConfiguration.isScripted() && transitionConfiguration.getStateTransitionScriptId() != null
				&& isModelFieldMissing(transitionConfiguration, artifactModel)) {
			return StateTransitionValidationRuleErrors.artifactModelIsMissingTransitionFields()
					.causeContext(contextWithModelMappings(collection)).create();
		}

		return null;
	}

	private boolean isModelFieldMissing(StateTransitionConfiguration transitionConfiguration,
			ArtifactModel artifactModel) {
		// Fields are resolved against the schema of the model's artifact schema model, and a
		// single unresolvable descriptor is enough to report the configuration.
		Schema modelSchema = artifactModel.getArtifactSchemaModel().getSchema();
		return transitionConfiguration.getModelFields().stream()
				.anyMatch(fieldDescriptor -> !fieldDescriptor.resolveWithin(modelSchema).isPresent());
	}
}
