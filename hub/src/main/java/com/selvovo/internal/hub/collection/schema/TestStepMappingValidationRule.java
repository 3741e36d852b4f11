/*
 * Test step variant of the collection mapping validation rule. The constructor configures the
 * abstract rule with test step accessors: the mapping's test step mappings, the model's test step
 * schema model and the INVALID_TEST_STEP_MODEL_MAPPING error type. getCollectionSchemas supplies
 * the collection-side schemas to validate against.
 */
package com.selvovo.internal.hub.collection.schema;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FixedValidationSchemaProvider;
import com.selvovo.internal.hub.collection.artifacts.error.CollectionArtifactsErrorType;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TestStepMappingValidationRule extends AbstractCollectionMappingValidationRule {

	@Inject
	TestStepMappingValidationRule(
			HubContextService contextService,
			ArtifactAndModelMappingService mappingModelService,
			ArtifactModelService artifactModelService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			RepositoryCollectionExemplarSchemaService exemplarSchemaService,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionProvider,
			MarkupLanguageDiscoveryService languageDiscoveryService) {
		super(contextService, mappingModelService, artifactModelService, repositoryCollectionSchemaService,
				exemplarSchemaService, stateTransitionProvider, languageDiscoveryService,
				ArtifactAndModelMapping::getTestStepMappings,
				ArtifactModel::getTestStepSchemaModel,
				CollectionArtifactsErrorType.INVALID_TEST_STEP_MODEL_MAPPING);
	}

	@Override
	protected Optional<LabeledSchemas> getCollectionSchemas(RepositoryCollection collection) {
		// Empty when the collection has no test step schema. Otherwise that schema becomes both
		// the primary schema and the fixed validation schema, paired with the exemplar's
		// origin-based test step and creation schemas. The get() call requires the exemplar test
		// step schema to be present whenever this one is. The label falls back to the id when the
		// name is null: a nameless collection with id "c7" gives "c7" test steps, quoted.
		return repositoryCollectionSchemaService.getTestStepSchema(collection)
				.map(mergedSchema -> new LabeledSchemas(
						mergedSchema,
						exemplarSchemaService.getTestStepSchema(collection).get(),
						exemplarSchemaService.getTestStepCreationSchema(collection),
						new FixedValidationSchemaProvider(mergedSchema),
						MessageFormat.format("\"{0}\" test steps",
								MoreObjects.firstNonNull(collection.getName(), collection.getId()))));
	}
}
