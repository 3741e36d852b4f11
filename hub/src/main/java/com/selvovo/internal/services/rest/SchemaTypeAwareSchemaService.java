/*
 * Resolves schemas, field options, fields, model working copies and model field metadata for one
 * of three entity kinds (artifact, test step and worklog), chosen by a SchemaType. Most public
 * methods build three lambdas in artifact, test step, worklog order and pass them, with the schema
 * type, to SchemaTypeAwareExecutor.call. Collection schemas feed getField, getJoinedSchema and
 * getSchemaPair. The joined form adds artifact schemas for each joint. An updated REST mapping can
 * replace the stored test step schema with one computed from the mapping's origin.
 */
package com.selvovo.internal.services.rest;

import static com.selvovo.artifacts.spi.schema.Schemas.schemaWithFields;
import static com.selvovo.internal.services.rest.SchemaTypeAwareExecutor.call;
import static java.util.stream.Collectors.toMap;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactJointSchemaService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SchemaTypeAwareSchemaService {

    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    /**
     * Supplies the model-level standard fields and supported field types, which take no model or
     * collection argument.
     */
    private final ArtifactModelService artifactModelService;
    private final ArtifactJointService artifactJointService;
    private final ArtifactJointSchemaService artifactJointSchemaService;
    /**
     * Used only by computeTestStepSchema, to find where the updated mapping's test step schema
     * comes from.
     */
    private final RestSchemaOriginComputer restSchemaOriginComputer;

    @Inject
    SchemaTypeAwareSchemaService(
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            CollectionPartitionArtifactService collectionPartitionArtifactService,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            ArtifactModelService artifactModelService,
            ArtifactJointService artifactJointService,
            ArtifactJointSchemaService artifactJointSchemaService,
            RestSchemaOriginComputer restSchemaOriginComputer) {
        super();
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.artifactModelService = artifactModelService;
        this.artifactJointService = artifactJointService;
        this.artifactJointSchemaService = artifactJointSchemaService;
        this.restSchemaOriginComputer = restSchemaOriginComputer;
    }

    /**
     * With a joint id, the options come from that joint and schemaType is not consulted at all.
     * Without one, the collection-wide options for the selected entity kind are listed.
     */
    public Options listOptions(RepositoryCollection collection, SchemaType schemaType, Field<?> field,
            Optional<String> jointId) {
        if (jointId.isPresent()) {
            return artifactJointSchemaService.listArtifactJointOptions(collection,
                    artifactJointService.retrieve(jointId.get()), field);
        } else {
            return call(() -> repositoryCollectionArtifactService.listArtifactOptions(collection, field),
                    () -> repositoryCollectionArtifactService.listTestStepOptions(collection, field),
                    () -> repositoryCollectionArtifactService.listWorklogOptions(collection, field), schemaType);
        }
    }

    /**
     * Partition counterpart of the collection variant, with no joint path, so the choice always
     * goes through schemaType.
     */
    public Options listOptions(CollectionPartition collectionPartition, SchemaType schemaType, Field<?> field) {
        return call(() -> collectionPartitionArtifactService.listArtifactOptions(collectionPartition, field),
                () -> collectionPartitionArtifactService.listTestStepOptions(collectionPartition, field),
                () -> collectionPartitionArtifactService.listWorklogOptions(collectionPartition, field), schemaType);
    }

    /**
     * Searches the stored collection schema, since no updated mapping is passed. A missing field
     * id fails through validateNotNull, with a message naming the collection id, the field id and
     * the schema type's human-readable name.
     */
    public Field<?> getField(RepositoryCollection collection, SchemaType schemaType, String fieldId) {
        Schema schema = getCollectionSchema(collection, schemaType, Optional.empty());
        Field<?> field = schema.getFieldByIdentity(fieldId);
        return WebServicePreconditions.validateNotNull(field, "Collection {0} is missing field {1} from its {2} schema",
                collection.getId(), fieldId, schemaType.humanReadableName());
    }

    /**
     * Same lookup, but against the partition schema assembled by getCollectionPartitionSchema.
     */
    public Field<?> getField(CollectionPartition collectionPartition, SchemaType schemaType, String fieldId) {
        Schema schema = getCollectionPartitionSchema(collectionPartition, schemaType);
        Field<?> field = schema.getFieldByIdentity(fieldId);
        return WebServicePreconditions.validateNotNull(field,
                "Collection partition {0} is missing field {1} from its {2} schema",
                collectionPartition.getId(), fieldId, schemaType.humanReadableName());
    }

    /**
     * Unlike the three-argument variant, the field is looked up in whatever schema the joined
     * schema returns for jointId. The joint id is passed on as given, whether empty or not, and it
     * also appears in the failure message.
     */
    public Field<?> getField(RepositoryCollection collection, SchemaType schemaType, String fieldId,
            Optional<String> jointId) {
        Schema schema = getJoinedSchema(collection, schemaType, Optional.empty())
                .getSchema(jointId);
        Field<?> field = schema.getFieldByIdentity(fieldId);
        return WebServicePreconditions.validateNotNull(field,
                "Collection {0} is missing field {1} with union ID {2} from its {3} schema",
                collection.getId(), fieldId, jointId, schemaType.humanReadableName());
    }

    /**
     * The test step callable is chosen up front. With an updated mapping, the schema is recomputed
     * from the mapping's origin; otherwise the stored collection test step schema is used. An
     * absent test step or worklog schema becomes a schema built with no fields, while the artifact
     * schema is returned as the service gives it.
     */
    @SuppressWarnings("null")
    public Schema getCollectionSchema(
            RepositoryCollection collection,
            SchemaType schemaType,
            Optional<RestInvertibleArtifactAndModelMapping> updatedMapping) {
        final Callable<Schema> getTestStepSchema;
        if (updatedMapping.isPresent()) {
            getTestStepSchema = () -> computeTestStepSchema(collection, updatedMapping.get())
                    .orElse(schemaWithFields());
        } else {
            getTestStepSchema = () -> repositoryCollectionSchemaService.getTestStepSchema(collection)
                    .orElse(schemaWithFields());
        }

        // Only the test step alternative depends on updatedMapping; the artifact and worklog
        // schemas always come from the stored collection.
        return call(() -> repositoryCollectionSchemaService.getArtifactSchema(collection),
                getTestStepSchema,
                () -> repositoryCollectionSchemaService.getWorklogSchema(collection)
                        .orElse(schemaWithFields()),
                schemaType);
    }

    /**
     * The model's artifact schema model is read directly. The test step and worklog schema models
     * are Optional and fall back to a schema with no fields.
     */
    @SuppressWarnings("null")
    public Schema getModelSchema(ArtifactModel model, SchemaType schemaType) {
        return call(() -> model.getArtifactSchemaModel().getSchema(),
                () -> model.getTestStepSchemaModel()
                        .map(EntitySchemaModel::getSchema)
                        .orElse(schemaWithFields()),
                () -> model.getWorklogSchemaModel()
                        .map(EntitySchemaModel::getSchema)
                        .orElse(schemaWithFields()),
                schemaType);
    }

    /**
     * Pairs the collection's joined schema with the model's schema. The model side is wrapped with
     * an empty joint map, so joint schemas appear only on the collection side.
     */
    public SchemaPair getSchemaPair(
            RepositoryCollection collection,
            ArtifactModel artifactModel,
            SchemaType schemaType,
            Optional<RestInvertibleArtifactAndModelMapping> updatedMapping) {
        return new SchemaPair(getJoinedSchema(collection, schemaType, updatedMapping),
                new JoinedSchema(getModelSchema(artifactModel, schemaType), Optional.empty()));
    }

    /**
     * Joint schemas are attached only when schemaType is ARTIFACT. For test step and worklog, the
     * filter empties the Optional, so map never runs and no joints are retrieved. For ARTIFACT,
     * the Optional holds the map, which is empty when the collection lists no joint ids.
     */
    public JoinedSchema getJoinedSchema(
            RepositoryCollection collection,
            SchemaType schemaType,
            Optional<RestInvertibleArtifactAndModelMapping> updatedMapping) {
        return new JoinedSchema(this.getCollectionSchema(collection, schemaType, updatedMapping),
                Optional.of(schemaType)
                        .filter(SchemaType.ARTIFACT::equals)
                        .map(s -> getArtifactJointSchemas(collection)));
    }

    /**
     * Retrieves each joint by id and keys its artifact schema by the joint's own getId.
     * Collectors.toMap throws IllegalStateException if two joints report the same id, and throws
     * NullPointerException if a schema value is null.
     */
    Map<String, Schema> getArtifactJointSchemas(RepositoryCollection collection) {
        return collection.getArtifactJointIds().stream()
                .map(artifactJointService::retrieve)
                .collect(toMap(ArtifactJoint::getId, artifactJointSchemaService::getArtifactSchema));
    }

    /**
     * The artifact schema model is wrapped in Optional.of so it has the same Optional type as the
     * test step and worklog models. Optional.of throws NullPointerException if the model returns
     * null.
     */
    public Optional<EntitySchemaModel> getEntitySchemaModel(ArtifactModel model, SchemaType schemaType) {
        return call(() -> Optional.of(model.getArtifactSchemaModel()),
                () -> model.getTestStepSchemaModel(),
                () -> model.getWorklogSchemaModel(),
                schemaType);
    }

    public MutableEntity getModelWorkingCopy(ArtifactModel model, SchemaType schemaType) {
        return call(() -> model.createWorkingCopy(),
                () -> model.createTestStepWorkingCopy(),
                () -> model.createWorklogWorkingCopy(),
                schemaType);
    }

    /**
     * Depends only on schemaType; the three lists come from artifactModelService rather than from
     * any collection or model.
     */
    public List<StandardField> listModelStandardFields(SchemaType schemaType) {
        return call(artifactModelService::listArtifactStandardFields,
                artifactModelService::listTestStepStandardFields,
                artifactModelService::listWorklogStandardFields, schemaType);
    }

    /**
     * Same schemaType-only choice as listModelStandardFields, applied to the field value types
     * supported by each entity kind's model.
     */
    public List<ValueType<?>> listSupportedModelFieldTypes(SchemaType schemaType) {
        return call(artifactModelService::listSupportedArtifactModelFieldTypes,
                artifactModelService::listSupportedTestStepModelFieldTypes,
                artifactModelService::listSupportedWorklogModelFieldTypes,
                schemaType);
    }

    /**
     * @return the test step {@link Schema} of the joint that the mapping's test step origin points to, or the
     *         collection's base test step schema if the origin has no joint.
     */
    public Optional<Schema> computeTestStepSchema(RepositoryCollection collection,
            RestInvertibleArtifactAndModelMapping updatedRestMapping) {
        // The origin is computed from the mapping as updated, so a change to the mapping can move
        // the test step schema source between the collection's base schema and a joint.
        FieldDescriptor.Origin origin = restSchemaOriginComputer.computeTestStepSchemaOrigin(updatedRestMapping);
        Optional<String> artifactJointId = origin.getEntityLocation().getJointId();
        if (!artifactJointId.isPresent()) {
            return repositoryCollectionSchemaService.getBaseTestStepSchema(collection);
        }
        ArtifactJoint joint = artifactJointService.retrieve(artifactJointId.get());
        return artifactJointSchemaService.getTestStepSchema(joint);
    }

    /**
     * Partition counterpart of getCollectionSchema without the mapping override. An absent test
     * step or worklog schema again becomes a schema with no fields.
     */
    private Schema getCollectionPartitionSchema(
            CollectionPartition collectionPartition,
            SchemaType schemaType) {

        return call(() -> collectionPartitionSchemaService.getArtifactSchema(collectionPartition),
                () -> collectionPartitionSchemaService.getTestStepSchema(collectionPartition)
                        .orElse(schemaWithFields()),
                () -> collectionPartitionSchemaService.getWorklogSchema(collectionPartition)
                        .orElse(schemaWithFields()),
                schemaType);
    }
}
