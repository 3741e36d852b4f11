/*
 * Resolves which fields of a collection partition's artifact schema matter for an integration:
 * fields the enclosing collection maps, fields used in routing, person-typed fields, and fields
 * whose mapped model fields can flow on update. Most methods first find the enclosing collection
 * from the partition id and gather field descriptors from a provider, the mappings or the schema.
 * They then turn descriptors into schema fields via toFields, which resolves them against the
 * partition's artifact schema and drops those that do not resolve. Integration style constraints
 * decide whether comments, attachments and test steps are kept.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionArtifactFieldsService {

    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionMappingFieldDescriptorProvider repositoryCollectionMappingFieldDescriptorProvider;
    private final CollectionPartitionRoutingFieldDescriptorProvider collectionPartitionRoutingFieldDescriptorProvider;
    private final ArtifactSchemaPartitionFieldProvider artifactSchemaPartitionFieldProvider;
    private final ArtifactModelService artifactModelService;
    private final ArtifactAndModelMappingService mappingService;
    private final FieldFlowService fieldFlowService;
    private final ArtifactJointService artifactJointService;

    @Inject
    CollectionPartitionArtifactFieldsService(CollectionPartitionSchemaService collectionPartitionSchemaService,
            RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionMappingFieldDescriptorProvider repositoryCollectionMappingFieldDescriptorProvider,
            CollectionPartitionRoutingFieldDescriptorProvider collectionPartitionRoutingFieldDescriptorProvider,
            ArtifactSchemaPartitionFieldProvider artifactSchemaPartitionFieldProvider,
            ArtifactModelService artifactModelService, ArtifactAndModelMappingService mappingService,
            FieldFlowService fieldFlowService, ArtifactJointService artifactJointService) {
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionMappingFieldDescriptorProvider = repositoryCollectionMappingFieldDescriptorProvider;
        this.collectionPartitionRoutingFieldDescriptorProvider = collectionPartitionRoutingFieldDescriptorProvider;
        this.artifactSchemaPartitionFieldProvider = artifactSchemaPartitionFieldProvider;
        this.artifactModelService = artifactModelService;
        this.mappingService = mappingService;
        this.fieldFlowService = fieldFlowService;
        this.artifactJointService = artifactJointService;
    }

    /**
     * Descriptors that come from an artifact joint are swapped for the joint's own descriptor
     * before resolving. The comment, attachment and test step standard fields are then filtered by
     * what the integration style supports.
     */
    public List<Field<?>> getMappedCollectionFields(Integration integration, CollectionPartition partition) {
        RepositoryCollection collection = repositoryCollectionService
                .findEnclosingCollectionChecked(partition.getId());

        List<FieldDescriptor<?>> mappedFields = repositoryCollectionMappingFieldDescriptorProvider
                .retrieveMappedCollectionFieldDescriptors(collection);
        List<FieldDescriptor<?>> fieldDescriptors = mapFieldsFromArtifactJointToArtifactJointField(mappedFields);

        return toFields(fieldDescriptors, partition)
                .filter(removeCommentsAttachmentsAndTestStepsIfNotSupported(integration))
                .collect(Collectors.toList());
    }

    /**
     * Routing descriptors come straight from the routing provider; unlike
     * getMappedCollectionFields, no joint replacement or constraint filter is applied.
     */
    public List<Field<?>> getFieldsUsedInRouting(Integration integration, CollectionPartition partition) {
        List<FieldDescriptor<?>> routingFields = collectionPartitionRoutingFieldDescriptorProvider
                .getFieldDescriptorsUsedInRouting(integration, partition);
        return toFields(routingFields, partition).collect(Collectors.toList());
    }

    public List<Field<?>> getPersonFields(CollectionPartition partition) {
        return collectionPartitionSchemaService.getArtifactSchema(partition)
                .getFields().stream()
                .filter(FieldPredicates.ofType(PersonHandle.class))
                .collect(Collectors.toList());
    }

    public List<Field<?>> getCollectionPartitionFields(CollectionPartition partition) {
        return artifactSchemaPartitionFieldProvider.getEquivalentPartitionFieldsFromArtifactSchema(partition);
    }

    /**
     * @param partition
     *            the partition to get the fields for. The collection of the
     *            partition must belong to the given integration.
     * @return the fields of the given partition that can flow according to the
     *         given integration.
     */
    public List<Field<?>> getFlowingFields(Integration integration, CollectionPartition partition) {
        RepositoryCollection collection = repositoryCollectionService
                .findEnclosingCollectionChecked(partition.getId());
        // The model schema is where mapping targets are resolved and also the schema each field
        // flow is checked against, so source fields are judged by their counterparts in the model.
        Schema collectionModelSchema = getCollectionModelSchema(collection);
        Schema collectionArtifactSchema = this.collectionPartitionSchemaService.getArtifactSchema(partition);
        // Throws IllegalArgumentException before any filtering if the integration has no
        // collection pair whose source is this collection.
        List<EntityFieldFlow> entityFieldFlows = getPossibleEntityFieldFlows(integration, collection);

        // Field mappings of every mapping to the model are combined, so a source field counts as
        // mapped if any of them maps it.
        List<FieldMapping> fieldMappings = getFieldMappings(collection);

        // A schema field is kept when at least one model field it maps to can flow as an UPDATE
        // under at least one possible entity field flow. A field that maps nowhere, or whose
        // targets do not resolve in the model schema, is dropped.
        return collectionArtifactSchema.getFields().stream()
                .filter(f -> getMappedFields(FieldDescriptor.from(f), fieldMappings, collectionModelSchema)
                        .stream()
                        .anyMatch(el -> entityFieldFlows.stream()
                                .anyMatch(fef -> fef.isFlowing(EntityFlowType.UPDATE, collectionModelSchema, el))))
                .collect(Collectors.toList());
    }

    public boolean shouldRetrieveArtifactTestParameters(Integration integration, CollectionPartition partition) {
        // Returns early without looking up the collection when the integration style does not
        // support test step flow.
        if (!integration.getIntegrationStyle().getConstraints().isTestStepFlowSupported()) {
            return false;
        }
        RepositoryCollection collection = repositoryCollectionService
                .findEnclosingCollectionChecked(partition.getId());
        // Otherwise the result is true only if the collection's mapped descriptors include the
        // test steps standard field.
        return repositoryCollectionMappingFieldDescriptorProvider.retrieveMappedCollectionFieldDescriptors(collection)
                .stream().anyMatch(FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS));
    }

    private Schema getCollectionModelSchema(RepositoryCollection collection) {
        // A collection without an artifact model id fails here with a NullPointerException
        // carrying this message, before the model service is called.
        String artifactModelId = Preconditions.checkNotNull(collection.getArtifactModelId(),
                "collection must have an artifactModelId");
        ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
        return artifactModel.getArtifactSchemaModel().getSchema();
    }

    private List<FieldMapping> getFieldMappings(RepositoryCollection collection) {
        // Retrieves each mapping by id and concatenates their artifact-side field mappings; an
        // empty id list yields an empty list.
        return collection.getMappingToModelIds().stream()
                .map(mappingService::retrieve)
                .flatMap(am -> am.getArtifactMappings().getFieldMappings().stream())
                .collect(Collectors.toList());
    }

    /**
     * Replaces any field that comes from an artifact joint with the field
     * descriptor of that artifact joint.
     */
    private List<FieldDescriptor<?>> mapFieldsFromArtifactJointToArtifactJointField(
            List<FieldDescriptor<?>> fieldDescriptors) {
        // Example: descriptors a and b from joint j1, plus c with no joint, become [j1's
        // descriptor, j1's descriptor, c], and distinct reduces that to [j1's descriptor, c],
        // keeping first-seen order. The joint service is called once for each descriptor that
        // carries a joint id.
        return fieldDescriptors.stream()
                .map(fd -> {
                    Optional<String> artifactJointId = fd.getOrigin().getEntityLocation().getJointId();
                    if (artifactJointId.isPresent()) {
                        return artifactJointService.retrieve(artifactJointId.get()).getFieldDescriptor();
                    } else {
                        return fd;
                    }
                })
                .distinct()
                .collect(Collectors.toList());
    }

    private List<Field<?>> getMappedFields(FieldDescriptor<?> field, List<FieldMapping> fieldMappings,
                                           Schema targetSchema) {
        // Collects the targets of every mapping whose sources include the given descriptor and
        // resolves them in the target schema. Targets that do not resolve there are skipped, and
        // duplicates across mappings are kept.
        return fieldMappings.stream()
                .filter(fm -> fm.getSources().contains(field))
                .flatMap(fm -> fm.getTargets().stream())
                .map(fd -> fd.resolveWithin(targetSchema))
                .flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    private List<EntityFieldFlow> getPossibleEntityFieldFlows(Integration integration,
            RepositoryCollection collection) {
        // Only the first pair whose source collection id equals this collection's id is used;
        // pairs where this collection is the target are not considered.
        Optional<CollectionPair> pair = integration.getCollectionPairs().stream()
                .filter(p -> p.getSourceCollectionId().equals(collection.getId()))
                .findFirst();
        Preconditions.checkArgument(pair.isPresent(), "collectionPartition is not a part of the given integration");

        // Each possible field flow of that pair is wrapped as an EntityFieldFlow so it can be
        // asked whether a given model field flows for a given flow type.
        return fieldFlowService.getAllPossibleFieldFlows(pair.get()).stream()
                .map(EntityFieldFlow::create)
                .collect(Collectors.toList());
    }

    private Predicate<Field<?>> removeCommentsAttachmentsAndTestStepsIfNotSupported(
            Integration integration) {
        // Checks comments, then attachments, then test steps. A field matching one of them is kept
        // only if the matching constraint allows that flow, and any other field is always kept.
        return field -> {
            if (FieldPredicates.standardField(StandardFields.COMMENTS).test(field)) {
                return integration.getIntegrationStyle().getConstraints().isCommentFlowSupported();
            } else if (FieldPredicates.standardField(StandardFields.ATTACHMENTS).test(field)) {
                return integration.getIntegrationStyle().getConstraints().isAttachmentFlowSupported();
            } else if (FieldPredicates.standardField(TestManagementStandardFields.TEST_STEPS).test(field)) {
                return integration.getIntegrationStyle().getConstraints().isTestStepFlowSupported();
            } else {
                return true;
            }
        };
    }

    private Stream<Field<?>> toFields(List<FieldDescriptor<?>> fieldDescriptors, CollectionPartition partition) {
        // The schema is fetched once per call, before the stream is built, and reused for every
        // descriptor. Descriptors that do not resolve in it are dropped by the flatMap over the
        // Optional.
        Schema artifactSchema = collectionPartitionSchemaService.getArtifactSchema(partition);
        return fieldDescriptors.stream()
                .map(fd -> fd.resolveWithin(artifactSchema))
                .flatMap(Optional::stream);
    }
}
