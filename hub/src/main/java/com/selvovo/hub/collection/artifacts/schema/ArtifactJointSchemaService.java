/*
 * Builds schemas and option lists for an artifact joint by combining what its exemplar collection
 * partitions report. Artifact and test-step schemas are fetched per exemplar partition, cut down
 * to the fields that every schema resolves by field descriptor with a matching dependsOn, then
 * copied as read-only fields into a new schema. Option listing checks that the joint belongs to
 * the collection, then leaves partition selection and per-partition listing to the options
 * processor.
 */
package com.selvovo.hub.collection.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Service for working with schemas for {@link ArtifactJoint}s.
 */
@Component
public class ArtifactJointSchemaService {

    private final ArtifactJointService artifactJointService;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final CollectionPartitionService partitionService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final CollectionPartitionListOptionsProcessor optionsProcessor;

    @Inject
    ArtifactJointSchemaService(ArtifactJointService artifactJointService,
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            CollectionPartitionService partitionService,
            CollectionPartitionArtifactService collectionPartitionArtifactService,
            CollectionPartitionListOptionsProcessor optionsProcessor) {
        this.artifactJointService = artifactJointService;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.partitionService = partitionService;
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.optionsProcessor = optionsProcessor;
    }

    /**
     * Exceptions from the partition schema service, such as ArtifactSchemaUnavailableException,
     * propagate unchanged. With no exemplar partitions the result is a schema with no fields.
     */
    public Schema getArtifactSchema(ArtifactJoint artifactJoint) {
        List<Schema> schemas = artifactJointService.getExemplarCollectionPartitions(artifactJoint).stream()
                .map(collectionPartitionSchemaService::getArtifactSchema).collect(Collectors.toList());
        List<Field<?>> commonFields = getCommonFieldsByFieldDescriptorEquivalence(schemas);
        return createSchema(commonFields);
    }

    public Optional<Schema> getTestStepSchema(ArtifactJoint artifactJoint) {
        List<CollectionPartition> exemplarPartitions = artifactJointService
                .getExemplarCollectionPartitions(artifactJoint);
        List<Schema> schemas = exemplarPartitions.stream()
                .map(collectionPartitionSchemaService::getTestStepSchema).flatMap(Optional::stream)
                .collect(Collectors.toList());
        // A schema is returned only when every exemplar yielded one. With three exemplars and two
        // test-step schemas the sizes differ (2 vs 3) and the result is empty. Zero exemplars also
        // give an empty result.
        if (schemas.size() == exemplarPartitions.size() && !schemas.isEmpty()) {
            List<Field<?>> commonFields = getCommonFieldsByFieldDescriptorEquivalence(schemas);
            return Optional.of(createSchema(commonFields));
        }
        // One or more CollectionPartitions we depend on do not support or use testSteps
        return Optional.empty();
    }

    /**
     * List options in {@link ArtifactJoint} for specified {@link Field}.
     */
    public Options listArtifactJointOptions(RepositoryCollection collection, @NonNull ArtifactJoint artifactJoint,
            Field<?> field) {
        // A joint whose id the collection does not list fails with IllegalArgumentException.
        // Otherwise the collection's own flag decides whether the exemplar partitions or all
        // partitions retrieved by the joint's partition ids are queried.
        Preconditions.checkArgument(collection.getArtifactJointIds().contains(artifactJoint.getId()),
                "The artifactJoint %s is not part of the collection %s", artifactJoint, collection);

        return optionsProcessor.listOptions(collection, field, collectionPartitionArtifactService::listArtifactOptions,
                c -> artifactJointService.getExemplarCollectionPartitions(artifactJoint),
                c -> artifactJoint.getCollectionPartitionIds().stream().map(partitionService::retrieve)
                        .collect(Collectors.toList()));
    }

    /**
     * With zero or one schema there is nothing to compare, so that schema's fields, or none, are
     * returned as they are. Otherwise the first schema's fields are kept, in order, when a
     * descriptor built from each field resolves in every other schema and the resolved field
     * depends on the same field (compared with Objects.equals). For example, a field found in the
     * first and third of three schemas but not the second is dropped.
     */
    private List<Field<?>> getCommonFieldsByFieldDescriptorEquivalence(List<Schema> schemas) {
        if (schemas.size() < 2) {
            return schemas.stream().findFirst().map(Schema::getFields).orElseGet(ImmutableList::of);
        }
        // Working on a copy keeps the removal of the first schema out of the caller's list.
        List<Schema> schemasToCheck = new ArrayList<>(schemas);
        Schema firstSchema = schemasToCheck.remove(0);

        return firstSchema.getFields().stream().map(FieldDescriptor::from)
                .filter(f -> schemasToCheck.stream().allMatch(s -> f.resolveWithin(s).isPresent()))
                .map(f -> f.resolveWithin(firstSchema).get())
                .filter(f -> schemasToCheck.stream().allMatch(schemaFieldHasSameDependencyAs(f)))
                .collect(Collectors.toList());
    }

    private Predicate<? super Schema> schemaFieldHasSameDependencyAs(Field<?> field) {
        // The get() relies on the earlier filter, which resolved this descriptor in each schema
        // being checked.
        return s -> Objects.equals(FieldDescriptor.from(field).resolveWithin(s).get().dependsOn(), field.dependsOn());
    }

    /**
     * The shared map lets each copy point its dependsOn at the copy already made of the field it
     * depends on. A dependency is found in the map only if it was copied earlier in the list.
     */
    private Schema createSchema(List<Field<?>> fields) {
        Map<String, Field<?>> fieldCopiesById = new HashMap<>();

        return Schemas.schemaWithFields(fields.stream().map(field -> copy(field, FieldBuilder::readOnly, fieldCopiesById)).collect(Collectors.toList()));
    }

    private Field<?> copy(Field<?> field, Function<FieldBuilder<?, ?>, FieldBuilder<?, ?>> mutator,
            Map<String, Field<?>> fieldCopiesById) {
        // The mutator works on a builder copied from the field; createSchema passes
        // FieldBuilder::readOnly.
        FieldBuilder<?, ?> builder = mutator.apply(Fields.copyOf(field));
        Optional.ofNullable(field.dependsOn()).ifPresent(d -> builder.dependsOn(fieldCopiesById.get(d.getIdentity())));
        Field<?> fieldCopy = builder.create();

        // Stored under the copy's identity so that later fields depending on it can find it.
        fieldCopiesById.put(fieldCopy.getIdentity(), fieldCopy);

        return fieldCopy;
    }

}
