/*
 * Validates a repository collection's worklog mappings by specializing the shared collection
 * mapping validation rule. The constructor gives the base class the worklog mapping extractor, the
 * artifact model's worklog schema and the worklog error type. getCollectionSchemas then supplies
 * the labeled schemas those inherited checks run against.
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
class WorklogMappingValidationRule extends AbstractCollectionMappingValidationRule {

	@Inject
	WorklogMappingValidationRule(HubContextService contextService,
			ArtifactAndModelMappingService mappingModelService, ArtifactModelService artifactModelService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			RepositoryCollectionExemplarSchemaService exemplarSchemaService,
			RepositoryCollectionStateTransitionConfigurationsProvider stateTransitionProvider,
			MarkupLanguageDiscoveryService languageDiscoveryService) {
			// The method references choose which mappings and which model schema the inherited
			// checks read, and the error type fixes what a failed worklog mapping reports.
			super(contextService, mappingModelService, artifactModelService, repositoryCollectionSchemaService,
					exemplarSchemaService, stateTransitionProvider, languageDiscoveryService, ArtifactAndModelMapping::getWorklogMappings,
					ArtifactModel::getWorklogSchemaModel, CollectionArtifactsErrorType.INVALID_WORKLOG_MODEL_MAPPING);
	}

	@Override
	protected Optional<LabeledSchemas> getCollectionSchemas(RepositoryCollection collection) {
		// An empty Optional comes back when the collection has no merged worklog schema, so no
		// schemas are built.
		return repositoryCollectionSchemaService.getWorklogSchema(collection).map(mergedSchema -> {
			// The merged schema also backs a fixed validation schema provider. The label uses the
			// collection name, or its id when the name is null: a collection named Backlog gives
			// "Backlog" time entries.
			LabeledSchemas schemas = new LabeledSchemas(mergedSchema, exemplarSchemaService.getWorklogSchema(collection)
													.get(),
											exemplarSchemaService.getWorklogCreationSchema(collection),
											new FixedValidationSchemaProvider(mergedSchema), MessageFormat.format("\"{0}\" time entries", MoreObjects.firstNonNull(collection.getName(), collection.getId())));
			return schemas;
		});
	}


}
