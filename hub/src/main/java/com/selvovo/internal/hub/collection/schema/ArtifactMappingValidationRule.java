/*
 * Artifact-level mapping rule. It configures the base rule to check a mapping's artifact mappings
 * against the model's artifact schema model and to tag failures as INVALID_ARTIFACT_MODEL_MAPPING.
 * Its collection side combines three sources: the merged schema from the collection schema
 * service, the retrieval and creation schemas from the exemplar service, and a validation provider
 * from the factory that resolves joint-origin fields.
 */
package com.selvovo.internal.hub.collection.schema;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.CollectionValidationSchemaProviderFactory;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.internal.hub.collection.artifacts.error.CollectionArtifactsErrorType;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactMappingValidationRule extends AbstractCollectionMappingValidationRule {

	/**
	 * Builds the collection-side provider that resolves fields against joint or collection
	 * schemas.
	 */
	private final CollectionValidationSchemaProviderFactory validationSchemaProviderFactory;

	@Inject
	ArtifactMappingValidationRule(HubContextService contextService, ArtifactAndModelMappingService mappingModelService,
			ArtifactModelService artifactModelService, RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			RepositoryCollectionExemplarSchemaService exemplarSchemaService,
			CollectionValidationSchemaProviderFactory validationSchemaProviderFactory,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionProvider,
			MarkupLanguageDiscoveryService languageDiscoveryService) {
		// The model schema is always wrapped in Optional.of, so model-side schemas are present
		// here whenever getArtifactSchemaModel returns a value.
		super(contextService, mappingModelService, artifactModelService, repositoryCollectionSchemaService,
				exemplarSchemaService, stateTransitionProvider, languageDiscoveryService,
				ArtifactAndModelMapping::getArtifactMappings, m -> Optional.of(m.getArtifactSchemaModel()),
				CollectionArtifactsErrorType.INVALID_ARTIFACT_MODEL_MAPPING);
		this.validationSchemaProviderFactory = validationSchemaProviderFactory;
	}

	@Override
	protected Optional<LabeledSchemas> getCollectionSchemas(RepositoryCollection collection) {
		// ArtifactSchemaUnavailableException thrown here propagates to the base validate, which
		// logs it and reports no errors.
		Schema mergedSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
		// Always present; the label uses the collection name and falls back to its id, so a
		// collection with a null name and id "c7" is labeled "\"c7\" collection".
		return Optional.of(new LabeledSchemas(mergedSchema, exemplarSchemaService.getArtifactSchema(collection),
				exemplarSchemaService.getArtifactCreationSchema(collection),
				validationSchemaProviderFactory.getValidationSchemaProvider(collection, mergedSchema),
				MessageFormat.format("\"{0}\" collection", MoreObjects.firstNonNull(collection.getName(),
						collection.getId()))));
	}

}
