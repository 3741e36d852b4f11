/*
 * Works out which model fields flow for a collection pair by combining computed defaults with the
 * pair's configured flows. The defaults come from the schema of the target collection's artifact
 * model. For a repository target, every field starts at NEVER and is then reopened per field
 * mapping from model to target, and transition-field flows are added. For any other target, each
 * field gets ALWAYS, except comments, attachments and test steps, which get NEVER. A target
 * without an artifact model id yields no flows, and each public call reads collections, models and
 * mappings again through the injected services.
 */
package com.selvovo.internal.hub.integration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.selvovo.artifacts.schema.FieldPredicates.standardField;
import static com.selvovo.artifacts.schema.StandardFields.ATTACHMENTS;
import static com.selvovo.artifacts.schema.StandardFields.COMMENTS;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConditionalFieldFlowList;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultFieldFlowService implements FieldFlowService {
    private final ArtifactModelService artifactModelService;
    private final CollectionService collectionService;
    private final ArtifactAndModelMappingService mappingService;
    /**
     * Supplies flows for state-transition fields, both while computing defaults for repository
     * targets and for the public transition-field query.
     */
    private final StateTransitionFieldFlowService stateTransitionFieldFlowService;

    @Inject
    public DefaultFieldFlowService(ArtifactModelService artifactModelService, CollectionService collectionService,
            ArtifactAndModelMappingService mappingService,
            StateTransitionFieldFlowService stateTransitionFieldFlowComputer) {
        this.artifactModelService = checkNotNull(artifactModelService);
        this.collectionService = checkNotNull(collectionService);
        this.mappingService = checkNotNull(mappingService);
        this.stateTransitionFieldFlowService = checkNotNull(stateTransitionFieldFlowComputer);
    }

    /**
     * Passes no sub-entity flows, so the result holds the defaults followed by the pair's main
     * configured flow list.
     */
    @Override
    public List<FieldFlow> getDefaultFieldFlow(CollectionPair collectionPair) {
        checkNotNull(collectionPair, "Must provide collectionPair");
        return getArtifactFieldFlow(collectionPair, collectionPair.getFieldFlow(), Optional.empty());
    }

    /**
     * Builds one result per configured conditional list and keeps its predicate and name. Its
     * flows are the defaults, then sub-entity flows drawn from the pair's main list, then the
     * conditional list's own flows. The sub-entity flows are recomputed for each conditional list,
     * so the target collection and model are retrieved again each time.
     */
    @Override
    public List<ConditionalFieldFlowList> getConditionalFieldFlowLists(CollectionPair collectionPair) {
        checkNotNull(collectionPair, "Must provide collectionPair");
        return collectionPair.getConditionalFieldFlowLists().stream()
                .map(conditionalFieldFlowList -> new ConditionalFieldFlowList(
                        conditionalFieldFlowList.getArtifactFilterPredicate(),
                        getArtifactFieldFlow(collectionPair, conditionalFieldFlowList.getFieldFlow(),
                                computeConditionalSubEntityFieldFlows(collectionPair)),
                        conditionalFieldFlowList.getName()))
                .collect(toImmutableList());
    }

    /**
     * Returns an empty list when the target has no artifact model. Otherwise flows are added to a
     * ModelFieldFlows built on the model schema in a fixed order: computed defaults, then the
     * optional sub-entity flows, then the configured flows.
     */
    private List<FieldFlow> getArtifactFieldFlow(CollectionPair collectionPair, List<FieldFlow> configuredFieldFlow,
            Optional<ModelFieldFlows> subEntityDefaultFieldFlows) {
        checkNotNull(collectionPair, "Must provide collectionPair");

        Collection targetCollection = collectionService.retrieve(collectionPair.getTargetCollectionId());
        String artifactModelId = targetCollection.getArtifactModelId();
        if (artifactModelId != null) {
            ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
            Schema modelSchema = artifactModel.getArtifactSchemaModel().getSchema();
            // A source that is not a repository collection becomes empty, which skips the later
            // check against the source's mapping to the model.
            Optional<RepositoryCollection> sourceCollection = sourceRepositoryCollection(
                    collectionPair.getSourceCollectionId());
            ModelFieldFlows fieldFlows = new ModelFieldFlows(modelSchema)
                    .addFlows(defaultFlowsByModelField(modelSchema, targetCollection, sourceCollection).toFieldFlows());

            subEntityDefaultFieldFlows.map(ModelFieldFlows::toFieldFlows).ifPresent(fieldFlows::addFlows);
            return fieldFlows.addFlows(configuredFieldFlow).toFieldFlows();
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * For each comments, attachments or test-steps field in the model, takes the first flow from
     * the pair's main list whose model field resolves to that field. If none does, addDefaultFlow
     * gives the field NEVER. Returns empty when the target has no artifact model.
     */
    private Optional<ModelFieldFlows> computeConditionalSubEntityFieldFlows(CollectionPair pair) {
        Collection targetCollection = collectionService.retrieve(pair.getTargetCollectionId());
        String artifactModelId = targetCollection.getArtifactModelId();

        if (artifactModelId == null) {
            return Optional.empty();
        }

        ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
        Schema modelSchema = artifactModel.getArtifactSchemaModel().getSchema();
        ModelFieldFlows modelFieldFlows = new ModelFieldFlows(modelSchema);
        modelSchema.getFields().stream().filter(this::isSubEntityField).forEach(field -> {
            Optional<FieldFlow> fieldFlow = pair.getFieldFlow().stream()
                    .filter(flow -> flow.getModelField().resolveWithin(ImmutableList.of(field)).isPresent()).findFirst();

            if (fieldFlow.isPresent()) {
                modelFieldFlows.addFlows(ImmutableList.of(fieldFlow.get()));
            } else {
                addDefaultFlow(modelFieldFlows, field);
            }
        });
        return Optional.of(modelFieldFlows);
    }

    /**
     * Computes both the default list and every conditional list, then picks one of them for the
     * artifact.
     */
    @Override
    public List<FieldFlow> getFieldFlowForArtifact(CollectionPair collectionPair, LogicalArtifact logicalArtifact) {
        return getFieldFlowForArtifact(getDefaultFieldFlow(collectionPair),
                getConditionalFieldFlowLists(collectionPair), logicalArtifact);
    }

    /**
     * The first conditional list whose predicate accepts the artifact wins, so list order sets
     * precedence; if none matches, the default flows are used. Example: with lists [bugs, tasks]
     * and an artifact that both accept, the bugs flows are returned. Either way the result is an
     * immutable copy.
     */
    private List<FieldFlow> getFieldFlowForArtifact(List<FieldFlow> fieldFlows,
            List<ConditionalFieldFlowList> conditionalFieldFlowLists, LogicalArtifact logicalArtifact) {
        for (ConditionalFieldFlowList conditionalFieldFlowList : conditionalFieldFlowLists) {
            if (conditionalFieldFlowList.getArtifactFilterPredicate().test(logicalArtifact)) {
                return ImmutableList.copyOf(conditionalFieldFlowList.getFieldFlow());
            }
        }
        return ImmutableList.copyOf(fieldFlows);
    }

    @Override
    public List<List<FieldFlow>> getAllPossibleFieldFlows(CollectionPair collectionPair) {
        return getAllPossibleFieldFlows(getDefaultFieldFlow(collectionPair),
                getConditionalFieldFlowLists(collectionPair));
    }

    /**
     * Conditional flow lists come first, in their configured order, and the default list comes
     * last; two conditional lists give three entries.
     */
    private List<List<FieldFlow>> getAllPossibleFieldFlows(List<FieldFlow> fieldFlows,
            List<ConditionalFieldFlowList> conditionalFieldFlowLists) {
        List<List<FieldFlow>> fieldFlowLists = new ArrayList<>();
        conditionalFieldFlowLists.stream().map(ConditionalFieldFlowList::getFieldFlow).forEach(fieldFlowLists::add);
        fieldFlowLists.add(fieldFlows);
        return ImmutableList.copyOf(fieldFlowLists);
    }

    /**
     * Drops every flow that ModelFieldFlows.hasSameFlow reports as equal to a computed default,
     * keeping only flows that differ from the defaults. When the target has no artifact model, the
     * input list is returned as it is, without a copy.
     */
    @Override
    public List<FieldFlow> filterImplicitFieldFlows(String targetCollectionId, String sourceCollectionId,
            List<FieldFlow> fieldFlows) {
        checkNotNull(targetCollectionId, "Must provide targetCollectionId");
        checkNotNull(sourceCollectionId, "Must provide sourceCollectionId");
        checkNotNull(fieldFlows, "Must provide fieldFlows");

        Collection targetCollection = collectionService.retrieve(targetCollectionId);
        String artifactModelId = targetCollection.getArtifactModelId();
        if (artifactModelId != null) {
            ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
            Schema modelSchema = artifactModel.getArtifactSchemaModel().getSchema();
            ModelFieldFlows defaultFlows = defaultFlowsByModelField(modelSchema, targetCollection,
                    sourceRepositoryCollection(sourceCollectionId));
            return fieldFlows.stream().filter(Predicates.not(defaultFlows::hasSameFlow))
                    .collect(toImmutableList());
        } else {
            return fieldFlows;
        }
    }

    /**
     * Returns empty unless the target has an artifact model id and is a repository collection;
     * otherwise it delegates to the state-transition service with the model schema.
     */
    @Override
    public List<FieldFlow> getDefaultFlowsForTransitionFields(CollectionPair collectionPair) {
        Collection targetCollection = collectionService.retrieve(collectionPair.getTargetCollectionId());
        String artifactModelId = targetCollection.getArtifactModelId();

        if (artifactModelId != null && targetCollection instanceof RepositoryCollection) {
            ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
            Schema modelSchema = artifactModel.getArtifactSchemaModel().getSchema();

            return stateTransitionFieldFlowService.getDefaultFlowsForTransitionFields(modelSchema,
                    (RepositoryCollection) targetCollection);
        } else {
            return ImmutableList.of();
        }
    }

    private Optional<RepositoryCollection> sourceRepositoryCollection(String sourceCollectionId) {
        Collection collection = collectionService.retrieve(sourceCollectionId);
        if (collection instanceof RepositoryCollection) {
            return Optional.of((RepositoryCollection) collection);
        } else {
            return Optional.empty();
        }
    }

    /**
     * For a repository target, every schema field first gets NEVER, then mapping-based and
     * transition-field flows are added. For other targets, each field gets addDefaultFlow's
     * choice: NEVER for sub-entity fields and ALWAYS for the rest.
     */
    private ModelFieldFlows defaultFlowsByModelField(Schema modelSchema, Collection targetCollection,
            Optional<RepositoryCollection> sourceCollection) {
        ModelFieldFlows flows = new ModelFieldFlows(modelSchema);

        if (targetCollection instanceof RepositoryCollection) {
            // start by blocking all
            modelSchema.getFields().forEach(field -> flows.addFlow(field, FieldFlow.Flow.NEVER));

            RepositoryCollection repositoryCollection = (RepositoryCollection) targetCollection;
            addDefaultFlowsToCollection(flows, modelSchema, sourceCollection, repositoryCollection);
        } else {
            modelSchema.getFields().forEach(field -> addDefaultFlow(flows, field));
        }
        return flows;
    }

    private void addDefaultFlowsToCollection(ModelFieldFlows flows, Schema modelSchema,
            Optional<RepositoryCollection> sourceCollection, RepositoryCollection targetCollection) {
        // Only the first model-to-collection mapping id is used; an empty id list makes get(0)
        // throw IndexOutOfBoundsException.
        ArtifactAndModelMapping mappingModelToCollection = mappingService
                .retrieve(targetCollection.getMappingFromModelIds().get(0));
        addFlowsForSourceMappings(flows, modelSchema, sourceCollection, mappingModelToCollection);
        // Transition-field flows are added after the mapping-based ones.
        flows.addFlows(
                stateTransitionFieldFlowService.getDefaultFlowsForTransitionFields(modelSchema, targetCollection));
    }

    /**
     * Walks every field mapping from the model to the target, and each of its source descriptors
     * that resolves in the model schema. A field gets its default flow when shouldFlowSourceField
     * accepts it, and NEVER otherwise. Fields named by no mapping gain nothing here beyond the
     * NEVER added earlier.
     */
    private void addFlowsForSourceMappings(ModelFieldFlows flows, Schema modelSchema,
            Optional<RepositoryCollection> sourceCollection, ArtifactAndModelMapping mappingModelToTargetCollection) {
        mappingModelToTargetCollection.getArtifactMappings().getFieldMappings().forEach(
                fieldMapping -> resolvedSourceFields(modelSchema, fieldMapping).forEach(field -> {
                    if (shouldFlowSourceField(sourceCollection, fieldMapping, field)) {
                        addDefaultFlow(flows, field);
                    } else {
                        flows.addFlow(field, FieldFlow.Flow.NEVER);
                    }
        }));
    }

    /**
     * A field flows only when its mapping has a value transformation. When the source is a
     * repository collection, the source's mapping to the model must also target the field.
     * Example: a transformed mapping for a field that the source's model mapping never targets
     * gives false.
     */
    private boolean shouldFlowSourceField(Optional<RepositoryCollection> sourceCollection, FieldMapping fieldMapping,
            Field<?> field) {
        boolean hasValueTransformation = fieldMapping.getValueTransformation() != null;
        if (sourceCollection.isPresent()) {
            return hasValueTransformation && mappingToModelIsPresent(sourceCollection.get(), field);
        } else {
            return hasValueTransformation;
        }
    }

    /**
     * Descriptors that do not resolve in the model schema are dropped, so one mapping may yield
     * zero, one or several fields.
     */
    private Stream<Field<?>> resolvedSourceFields(Schema modelSchema, FieldMapping fieldMapping) {
        return fieldMapping.getSources().stream().map(fieldDescriptor -> fieldDescriptor.resolveWithin(modelSchema))
                .flatMap(Optional::stream);
    }

    /**
     * A source with no model mapping ids cannot map to the field, and this early return also keeps
     * mappingsToModel from reading index 0 of an empty list.
     */
    private boolean mappingToModelIsPresent(RepositoryCollection sourceCollection, Field<?> field) {
        if (sourceCollection.getMappingToModelIds().isEmpty()) {
            return false;
        }
        return mappingsToModel(sourceCollection).anyMatch(mapsToField(field));
    }

    /**
     * A mapping matches when any of its target descriptors has the same identity as the field.
     */
    private Predicate<Mapping> mapsToField(Field<?> field) {
        Predicate<FieldDescriptor<?>> identityEquality = fieldDescriptor -> fieldDescriptor.getIdentity()
                .equals(field.getIdentity());
        return mapping -> mapping.getTargets().stream()
                .filter(identityEquality)
                .findAny().isPresent();
    }

    /**
     * Only the first mapping id is read. Both field mappings and constant mappings are checked, so
     * a constant written to the field counts as mapping to it.
     */
    private Stream<Mapping> mappingsToModel(RepositoryCollection collection) {
        ArtifactAndModelMapping mappingModel = mappingService.retrieve(collection.getMappingToModelIds().get(0));
        return Streams.concat(mappingModel.getArtifactMappings().getFieldMappings().stream(),
                mappingModel.getArtifactMappings().getConstantMappings().stream());
    }

    private void addDefaultFlow(ModelFieldFlows flows, Field<?> field) {
        if (isSubEntityField(field)) {
            flows.addFlow(field, FieldFlow.Flow.NEVER);
        } else {
            flows.addFlow(field, FieldFlow.Flow.ALWAYS);
        }
    }

    /**
     * These sub-entity fields never flow by default, and they are the only fields that get
     * separate flows for conditional lists.
     */
    private boolean isSubEntityField(Field<?> field) {
        return FieldPredicates
                .or(standardField(COMMENTS), standardField(ATTACHMENTS), standardField(TestManagementStandardFields.TEST_STEPS))
                .test(field);
    }
}
