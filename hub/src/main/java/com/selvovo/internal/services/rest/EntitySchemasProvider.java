/*
 * Gathers, for one repository collection and one artifact model, the schemas a REST client needs
 * into a single EntitySchemas value. The two public methods differ only in where the test-step
 * schema comes from: one computes it from a proposed mapping, the other reads the collection's
 * stored one. Both then go through the private overload, which adds the collection's artifact and
 * worklog schemas, the model's artifact, test-step and worklog schemas, and the artifact joint
 * schemas.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EntitySchemasProvider {

	private final ArtifactModelService artifactModelService;
	private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
	private final SchemaTypeAwareSchemaService schemaService;

	@Inject
	EntitySchemasProvider(ArtifactModelService artifactModelService,
			RepositoryCollectionSchemaService repositoryCollectionSchemaService,
			SchemaTypeAwareSchemaService schemaService) {
		this.artifactModelService = artifactModelService;
		this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
		this.schemaService = schemaService;
	}

	public EntitySchemas getEntitySchemasWithUpdatedMapping(RepositoryCollection collection, String modelId,
			RestInvertibleArtifactAndModelMapping updatedRestMapping) {
		// The test-step schema is derived from the mapping the caller passes in rather than the
		// stored one, so the result shows what the schemas would be if that mapping were applied.
		Optional<Schema> testStepSchema = schemaService.computeTestStepSchema(collection, updatedRestMapping);
		return getEntitySchemas(collection, modelId, testStepSchema);
	}

	public EntitySchemas getEntitySchemas(RepositoryCollection collection, String modelId) {
		// Uses the test-step schema already stored for the collection; it is empty when the
		// collection has none.
		Optional<Schema> testStepSchema = repositoryCollectionSchemaService.getTestStepSchema(collection);
		return getEntitySchemas(collection, modelId, testStepSchema);
	}

	private EntitySchemas getEntitySchemas(RepositoryCollection collection, String modelId,
			Optional<Schema> testStepSchema) {
		// The model is looked up by id here, so its failure behaviour for an unknown id comes from
		// ArtifactModelService.
		ArtifactModel artifactModel = artifactModelService.retrieve(modelId);

		Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
		Optional<Schema> worklogSchema = repositoryCollectionSchemaService.getWorklogSchema(collection);

		// The artifact schema model is read directly, while the test-step and worklog models are
		// optional and stay empty when the model does not define them.
		Schema artifactModelSchema = artifactModel.getArtifactSchemaModel().getSchema();
		Optional<Schema> testStepModelSchema = artifactModel.getTestStepSchemaModel().map(
				EntitySchemaModel::getSchema);
		Optional<Schema> worklogModelSchema = artifactModel.getWorklogSchemaModel().map(EntitySchemaModel::getSchema);

		Map<String, Schema> artifactJointSchemas = schemaService.getArtifactJointSchemas(collection);

		return new EntitySchemas(artifactSchema, artifactModelSchema, artifactJointSchemas, testStepSchema,
				testStepModelSchema, worklogSchema, worklogModelSchema);
	}
}
