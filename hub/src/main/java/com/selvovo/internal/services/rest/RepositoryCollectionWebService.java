/*
 * Exposes repository collections over HTTP: listing, reading, creating, updating and deleting
 * them, plus the option lists, schemas, mappings, consequences and person searches that an editor
 * for a collection needs. Most endpoints follow the same path: resolve the collection by id
 * through repositoryCollectionService, hand it to a collaborator, and convert the result to a Rest
 * model. A collection links to each artifact model through two mappings, one per MappingDirection,
 * stored as id lists on the collection; the mapping endpoints read and write both lists together.
 * The class keeps no mutable state of its own, only injected collaborators, so each request stands
 * alone.
 */
package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.alwaysTrue;
import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateEquals;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnectorCapabilities;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionErrorService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionBuilder;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.HubCacheInvalidationService;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionArtifactContainerLinkFieldProvider;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.rest.controllers.ArtifactModelFieldsController;
import com.selvovo.internal.services.rest.controllers.RepositoryCollectionCapabilitiesController;
import com.selvovo.internal.services.rest.controllers.RepositoryCollectionFieldsController;
import com.selvovo.internal.services.rest.converters.CollectionOptionsStrategy;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.internal.services.rest.converters.InvertibleArtifactAndModelMappingConverter;
import com.selvovo.internal.services.rest.converters.PersonHandleConverter;
import com.selvovo.internal.services.rest.converters.PersonSearchScopeConverter;
import com.selvovo.internal.services.rest.converters.RepositoryCollectionModelConverter;
import com.selvovo.services.license.HubFeatures;
import com.selvovo.services.rest.model.RestCollectionContainmentModel;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestFieldMapping;
import com.selvovo.services.rest.model.RestInvertibleArtifactAndModelMapping;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestRepositoryCollection;
import com.selvovo.services.rest.model.RestRepositoryCollectionCapabilities;
import com.selvovo.services.rest.model.RestRepositoryCollectionType;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;
import com.selvovo.services.rest.model.converters.FieldModelConverter;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service for managing repository collections.
 */
@RestController
@RequestMapping(RepositoryCollectionWebService.BASE_PATH)
public class RepositoryCollectionWebService {

    /**
     * Root of every route here; the other path constants are suffixes appended after a collection
     * id or used directly under this root.
     */
    static final String BASE_PATH = "/api/repository-collections";
    static final String INVERTIBLE_MAPPINGS_PATH = "/model-mappings";
    static final String INVERTIBLE_MAPPINGS_SUGGESTION_PATH = "/model-mappings-suggestion";
    static final String DELETE_CONSEQUENCES_PATH = "/delete-consequences";
    static final String UPDATE_CONSEQUENCES_PATH = "/update-consequences";
    static final String UPDATE_MAPPING_CONSEQUENCES_PATH = "/update-mapping-consequences";

    /**
     * Suffixes for option lists used while building a collection; these endpoints take an unsaved
     * collection or partition in the request body.
     */
    static final String COLLECTION_PROJECT_OPTIONS_PATH = "/collection-project-options";
    static final String COLLECTION_CONTAINER_TYPES = "/collection-container-types";
    static final String COLLECTION_TYPE_OPTIONS_PATH = "/collection-type-options";
    static final String PARTITION_TYPE_OPTIONS_PATH = "/partition-type-options";
    static final String COLLECTION_SCHEMA_SCOPE_PATH = "/collection-schema-scope";

    static final String FIELD_OPTIONS_PATH = "/field-options";
    static final String ARTIFACT_SCHEMA = "/artifact-schema";
    static final String IS_FIELD_MAPPING_COMPLETE_PATH = "/is-field-mapping-complete";
    static final String CHILD_CONTAINER_COLLECTIONS = "/child-container-collections";
    static final String RESOLVE_DUPLICATE_PARTITIONS = "/resolve-duplicate-partitions";
    static final String COLLECTION_CONTAINMENT_MODEL = "/collection-containment-model";
    static final String IS_CONTAINER_COLLECTION_WITH_OWN_TYPE_IN_HIERARCHY = "/is-container-collection-with-own-type-in-hierarchy";
    static final String LIST_IDS_WITH_ERROR = "/list-ids-with-error";

    static final String ENABLE_TEST_STEP_MAPPINGS = "/enable-test-step-mappings";

    static final String REPOSITORY_COLLECTION_SUPPORTS_PERSON_SEARCH = "/repository-collection-supports-person-search";
    static final String REPOSITORY_COLLECTION_PERSON_SEARCH_SCOPE = "/repository-collection-person-search-scope";
    static final String REPOSITORY_COLLECTION_FIELDS = "/repository-collection-fields";
    static final String REPOSITORY_COLLECTION_USERS = "/repository-collection-users";

    static final String ROUTED_CONTAINER_FIELDS = "/routed-container-fields";

    /**
     * Used to resolve repository ids from request bodies or paths into ArtifactRepository objects,
     * for collections that are not stored yet.
     */
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionModelConverter collectionModelConverter;
    private final CollectionPartitionModelConverter collectionPartitionModelConverter;

    private final ArtifactAndModelMappingService artifactAndModelMappingService;
    private final ArtifactAndModelMappingSuggestionService artifactAndModelMappingSuggestionService;
    private final ConfigurationConsequenceService consequenceService;

    private final InvertibleArtifactAndModelMappingConverter invertibleMappingModelConverter;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final ArtifactModelService artifactModelService;
    /**
     * Supplies candidate partitions (projects, artifact types, container types) and the collection
     * search-scope schema for a repository.
     */
    private final CollectionPartitionsProvider collectionPartitionsProvider;
    private final RepositoryCollectionController collectionController;

    private final SchemaModelConverter schemaConverter;
    private final FieldModelConverter fieldConverter;
    private final HubCacheInvalidationService cacheInvalidationService;
    private final LicensedFeatureService licensedFeatureService;

    private final RepositoryCollectionMappingController mappingController;

    private final CollectionContainmentModelComputer collectionContainmentModelComputer;
    private final SchemaTypeAwareSchemaService schemaService;
    private final ChildWorkItemCollectionProvider childWorkItemCollectionProvider;

    private final CollectionPartitionService collectionPartitionService;
    private final CollectionPartitionArtifactContainerLinkFieldProvider collectionPartitionArtifactContainerLinkFieldProvider;
    private final CollectionErrorService collectionErrorService;

    private final EntitySchemasProvider entitySchemasProvider;

    private final RepositoryCollectionCapabilitiesController repositoryCollectionCapabilitiesController;

    private final RepositoryCollectionFieldsController repositoryCollectionFieldsController;
    private final ArtifactModelFieldsController artifactModelFieldsController;

    /**
     * Held as a Provider so the locator is fetched on each use through getArtifactService rather
     * than once at construction.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocator;

    private final PersonHandleConverter personHandleConverter;

    private final PersonSearchScopeConverter personSearchScopeConverter;

    private final RoutedContainerFieldsProvider routedContainerFieldsProvider;

    @GetMapping
    public List<RestRepositoryCollection> listCollections() {
        // Converts every stored collection; the result has the same order and size as the
        // service's list, and is empty when none exist.
        return repositoryCollectionService.list().stream().map(collectionModelConverter::toRestCollection)
                .collect(Collectors.toList());
    }

    @GetMapping("/{parentCollectionId}" + CHILD_CONTAINER_COLLECTIONS)
    public List<RestRepositoryCollection> listContainerCollectionChildCollections(
            @PathVariable String parentCollectionId) {
        // Only the children that retrieveValidChildCollections accepts are returned, each
        // converted independently.
        return childWorkItemCollectionProvider.retrieveValidChildCollections(parentCollectionId).stream()
                .map(collectionModelConverter::toRestCollection).collect(Collectors.toList());
    }

    @GetMapping("/{collectionId}" + COLLECTION_CONTAINMENT_MODEL)
    public RestCollectionContainmentModel retrieveCollectionContainmentModel(@PathVariable String collectionId) {
        // With at least one valid child, the first child's id drives the containment model; with
        // none, a flat model is built for this collection. The argument to orElse is evaluated
        // before the Optional is checked, so the flat model is computed on every call and
        // discarded when a child exists.
        return childWorkItemCollectionProvider.retrieveValidChildCollections(collectionId).stream().findFirst()
                .map(Collection::getId).map(collectionContainmentModelComputer::computeRestCollectionContainmentModel)
                .orElse(collectionContainmentModelComputer.computeRestCollectionContainmentModelWithoutHierarchy(collectionId));
    }

    @GetMapping("/{collectionId}")
    public RestRepositoryCollection retrieveCollection(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return collectionModelConverter.toRestCollection(collection);
    }

    @GetMapping("/{collectionId}/validate-collection-type")
    public boolean validateCollectionType(@PathVariable String collectionId) {
        // The stored collection, not a request body, is checked, so this reports whether the saved
        // configuration still passes the controller's type validation.
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return collectionController.validateCurrentCollection(collection);
    }

    @PostMapping
    public RestRepositoryCollection create(@RequestBody RestRepositoryCollection restCollection) {
        // Rejects a body without repositoryId or collectionPartitions before the controller sees
        // it; no id check is done here, unlike update.
        checkRestCollection(restCollection);
        RepositoryCollection collection = collectionController.create(restCollection);
        return collectionModelConverter.toRestCollection(collection);
    }

    @PostMapping("/{collectionId}")
    public RestRepositoryCollection update(@PathVariable String collectionId,
            @RequestBody RestRepositoryCollection restCollection) {
        // Both checks run before anything is written: the body must be complete and its id must
        // equal the path id, so the path cannot target one collection while the body edits
        // another.
        checkRestCollection(restCollection);
        checkCollectionId(collectionId, restCollection);
        RepositoryCollection updatedCollection = collectionController.update(restCollection);
        return collectionModelConverter.toRestCollection(updatedCollection);
    }

    @PostMapping("/{collectionId}" + UPDATE_CONSEQUENCES_PATH)
    public List<RestEditConsequence> listCollectionUpdateConsequences(@PathVariable String collectionId,
            @RequestBody RestRepositoryCollection restCollection) {
        // Same validation as update, but nothing is saved: the controller only reports what the
        // update would change, and the converter drops repeated consequences before returning
        // them.
        checkRestCollection(restCollection);
        checkCollectionId(collectionId, restCollection);
        return new DuplicateRemovingConsequenceConverter()
                .toRestEditConsequences(collectionController.listUpdateConsequences(restCollection));
    }

    @GetMapping("{collectionId}" + DELETE_CONSEQUENCES_PATH)
    public List<RestEditConsequence> listCollectionDeleteConsequences(@PathVariable String collectionId) {
        // Works on the stored collection and lists what deleting it would affect, without deleting
        // anything.
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return new DuplicateRemovingConsequenceConverter()
                .toRestEditConsequences(consequenceService.getDeleteElementConsequences(collection));
    }

    @DeleteMapping("/{collectionId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteCollection(@PathVariable String collectionId) {
        // Responds 204 with no body on success; a missing id is handled by the service.
        repositoryCollectionService.delete(collectionId);
    }

    @GetMapping("/{collectionId}/capabilities")
    public RestRepositoryCollectionCapabilities capabilities(@PathVariable String collectionId) {
        return repositoryCollectionCapabilitiesController.computeCapabilities(collectionId);
    }

    /**
     * Returns a proposed mapping built from the submitted one, the stored collection and the model
     * id; nothing is persisted.
     */
    @PostMapping("/{collectionId}" + INVERTIBLE_MAPPINGS_SUGGESTION_PATH + "/{modelId}")
    public RestInvertibleArtifactAndModelMapping suggestMapping(@PathVariable String collectionId,
            @PathVariable String modelId, @RequestBody RestInvertibleArtifactAndModelMapping mapping) {
        return artifactAndModelMappingSuggestionService.invertibleMappingSuggestion(mapping,
                repositoryCollectionService.retrieve(collectionId), modelId);
    }

    @PutMapping("/{collectionId}" + INVERTIBLE_MAPPINGS_PATH + "/{modelId}")
    public RestInvertibleArtifactAndModelMapping saveMapping(@PathVariable String collectionId,
            @PathVariable String modelId, @RequestBody RestInvertibleArtifactAndModelMapping restMapping) {
        // The body is checked first so a missing mapping fails with a validation message instead
        // of deeper in the converter.
        validateNotNull(restMapping, "Must provide a mapping.");
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // The schemas reflect the submitted mapping, so conversion below validates fields against
        // what the mapping will look like after saving.
        EntitySchemas entitySchemas = entitySchemasProvider.getEntitySchemasWithUpdatedMapping(collection, modelId,
                restMapping);
        ArtifactAndModelMapping mappingToModel = null;
        ArtifactAndModelMapping mappingFromModel = null;

        // Writes one mapping per direction from the same Rest mapping. Within each pass an
        // existing mapping for this model keeps its id and is updated; otherwise a new one is
        // created and made the only mapping in that direction.
        for (MappingDirection direction : MappingDirection.values()) {
            ArtifactAndModelMapping existingMapping = findArtifactEntityMappingModel(collection, modelId, direction);

            // The boolean tells the converter to build the model-to-collection side; STRICT
            // validation applies to both sides, so any invalid field aborts the request. A failure
            // in the second pass happens after the first pass has already been written.
            ArtifactAndModelMapping mapping = invertibleMappingModelConverter.convertToService(restMapping,
                    entitySchemas, (existingMapping != null) ? existingMapping.getId() : null, modelId,
                    InvertibleArtifactAndModelMappingConverter.ValidationMode.STRICT,
                    direction == MappingDirection.MODEL_TO_COLLECTION, collection.getRepositoryHandle());

            if (existingMapping == null) {
                artifactAndModelMappingService.create(mapping);
                // collection is replaced by the rebuilt copy, so the next pass and the final
                // update work on the list that now holds the new id.
                collection = setAsOnlyMapping(collection, mapping, direction);
            } else {
                artifactAndModelMappingService.update(mapping);
            }
            if (direction == MappingDirection.COLLECTION_TO_MODEL) {
                mappingToModel = mapping;
            } else {
                mappingFromModel = mapping;
            }
        }
        // The collection is saved once, after both directions are handled, so the id lists changed
        // by setAsOnlyMapping are persisted together.
        repositoryCollectionService.update(collection);
        // checkNotNull throws if the loop did not visit both directions; the response is rebuilt
        // from the saved mappings and the updated schemas.
        return invertibleMappingModelConverter.convertToRestWithCurrentSchemas(checkNotNull(mappingToModel),
                checkNotNull(mappingFromModel), entitySchemas);
    }

    @GetMapping("/{collectionId}" + INVERTIBLE_MAPPINGS_PATH + "/{modelId}")
    public RestInvertibleArtifactAndModelMapping retrieveMapping(@PathVariable String collectionId,
            @PathVariable String modelId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // A collection must have a mapping to this model in both directions; if either is missing
        // the request fails with the matching message.
        ArtifactAndModelMapping mappingToModel = validateNotNull(
                findArtifactEntityMappingModel(collection, modelId, MappingDirection.COLLECTION_TO_MODEL),
                "No mapping to model found.");
        ArtifactAndModelMapping mappingFromModel = validateNotNull(
                findArtifactEntityMappingModel(collection, modelId, MappingDirection.MODEL_TO_COLLECTION),
                "No mapping from model found.");
        return invertibleMappingModelConverter.convertToRestWithCurrentSchemas(mappingToModel, mappingFromModel,
                entitySchemasProvider.getEntitySchemas(collection, modelId));
    }

    @DeleteMapping("/{collectionId}" + INVERTIBLE_MAPPINGS_PATH + "/{modelId}")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void deleteMapping(@PathVariable String collectionId, @PathVariable String modelId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);

        // The flags are written only when a mapping is found, so after the loop at least one of
        // them is true exactly when any direction had a mapping for this model.
        boolean foundMappingToModel = false;
        boolean foundMappingFromModel = false;
        for (MappingDirection direction : MappingDirection.values()) {
            ArtifactAndModelMapping mapping = findArtifactEntityMappingModel(collection, modelId, direction);
            if (mapping != null) {
                // Only the mapping entity is deleted; the collection's id lists are not changed or
                // saved here.
                artifactAndModelMappingService.delete(mapping.getId());
                foundMappingToModel = direction == MappingDirection.MODEL_TO_COLLECTION;
                foundMappingFromModel = direction == MappingDirection.COLLECTION_TO_MODEL;
            }
        }

        // The model name argument is evaluated before validate runs, so
        // artifactModelService.retrieve is called on every request, including successful ones.
        // With no mapping in either direction, validation fails with a message naming the
        // collection and the model.
        validate(foundMappingToModel || foundMappingFromModel, "Mapping not found between {0} and {1}",
                collection.getName(), artifactModelService.retrieve(modelId).getName());
    }

    @PostMapping("/{collectionId}" + INVERTIBLE_MAPPINGS_PATH + "/{modelId}" + IS_FIELD_MAPPING_COMPLETE_PATH
            + "/{schemaType}")
    public boolean isFieldMappingComplete(@PathVariable String collectionId, @PathVariable String modelId,
            @PathVariable String schemaType, @RequestBody RestFieldMapping restFieldMapping) {
        // Rejects an unknown schema type string before any lookup is done.
        SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);
        return mappingController.isFieldMappingComplete(collectionId, modelId, restFieldMapping, schemaTypeEnum);
    }

    @GetMapping("/{collectionId}" + FIELD_OPTIONS_PATH + "/{schemaType}")
    public List<RestOption> listFieldOptions(@PathVariable String collectionId, @PathVariable String schemaType,
            @RequestParam(name = "fieldId") String fieldId,
            @RequestParam(name = "option-filter", required = false) @Nullable String optionFilter,
            @RequestParam(name = "jointId", required = false) @Nullable String jointId) {
        // The same validation and field lookup steps appear in the three field-option endpoints;
        // the field is resolved in the collection's schema of the given type, optionally narrowed
        // by jointId.
        validateNotNull(collectionId, "Must provide a collection id");
        validateNotNull(fieldId, "Must provide a field id");
        SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        Optional<String> optionalJointId = Optional.ofNullable(jointId);
        Field<?> field = schemaService.getField(collection, schemaTypeEnum, fieldId, optionalJointId);
        // Without a filter every option is returned uncapped; with a filter only label matches are
        // returned and the list is cut to 50.
        if (optionFilter == null) {
            return schemaConverter
                    .listOptions(CollectionOptionsStrategy.allOptions(collection, schemaService, schemaTypeEnum,
                            optionalJointId), field);
        }

        OptionsStrategy optionsStrategy = CollectionOptionsStrategy.matchingOnLabel(collection, schemaService,
                schemaTypeEnum, optionalJointId, optionFilter);
        return limitFilteredOptions(schemaConverter.listOptions(optionsStrategy, field));
    }

    @PostMapping("/{collectionId}" + FIELD_OPTIONS_PATH + "/{schemaType}")
    public List<RestOption> listFieldOptions(@PathVariable String collectionId, @PathVariable String schemaType,
            @RequestParam(name = "fieldId") String fieldId,
            @RequestParam(name = "jointId", required = false) @Nullable String jointId,
            @RequestBody List<String> optionLabels) {
        validateNotNull(collectionId, "Must provide a collection id");
        validateNotNull(fieldId, "Must provide a field id");
        SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        Optional<String> optionalJointId = Optional.ofNullable(jointId);
        Field<?> field = schemaService.getField(collection, schemaTypeEnum, fieldId, optionalJointId);
        // Returns only options whose labels match the posted labels strictly; unlike the filtered
        // GET, the result is not capped.
        OptionsStrategy optionsStrategy = CollectionOptionsStrategy.matchingStrictlyOnLabels(collection, schemaService,
                schemaTypeEnum, optionalJointId, optionLabels);
        return schemaConverter.listOptions(optionsStrategy, field);
    }

    private List<RestOption> limitFilteredOptions(List<RestOption> fieldOptions) {
        // cap the result at the number of options the UI select shows
        int maxElementsVisibleInUiSelect = 50;
        // Example: 120 matches give items 0 through 49; 10 matches give all 10; an empty list
        // stays empty. subList returns a view on the converter's list, not a new list.
        return fieldOptions.subList(0, Math.min(maxElementsVisibleInUiSelect, fieldOptions.size()));
    }

    @GetMapping("/{collectionId}" + FIELD_OPTIONS_PATH + "/{schemaType}/option-count")
    public int getFieldOptionsCount(@PathVariable String collectionId, @PathVariable String schemaType,
            @RequestParam(name = "fieldId") String fieldId,
            @RequestParam(name = "jointId", required = false) @Nullable String jointId) {
        validateNotNull(collectionId, "Must provide a collection id");
        validateNotNull(fieldId, "Must provide a field id");
        SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        Optional<String> optionalJointId = Optional.ofNullable(jointId);
        Field<?> field = schemaService.getField(collection, schemaTypeEnum, fieldId, optionalJointId);
        // Counts the same unfiltered option set the GET returns without a filter, but skips
        // conversion to Rest models.
        return CollectionOptionsStrategy.allOptions(collection, schemaService, schemaTypeEnum, optionalJointId)
                .listOptions(field).size();
    }

    /**
     * Lists all partitions possible based on the actual repository projects that exist.
     */
    @PutMapping(COLLECTION_PROJECT_OPTIONS_PATH)
    public List<RestCollectionPartition> listCollectionProjectOptions(
            @RequestBody RestRepositoryCollection restCollection) {
        // A body with an id uses the stored collection, so partitions reflect what is saved rather
        // than the body.
        String collectionId = restCollection.getId();
        RepositoryCollection collection;
        if (collectionId != null) {
            collection = repositoryCollectionService.retrieve(collectionId);
        } else {
            // Without an id, a transient collection is assembled from the body on the named
            // repository; it is never saved, only used to list project options.
            ArtifactRepository repository = findRepository(restCollection);
            RepositoryCollectionBuilder collectionBuilder = RepositoryCollection.builder(repository.toHandle());
            collectionModelConverter.marshalToService(restCollection, collectionBuilder);
            collection = collectionBuilder.create();
        }
        // Partitions are returned with ids cleared so the client treats each as a new candidate.
        return convertPartitionsAndClearId(collectionPartitionsProvider.listCollectionPartitionProjectOptions(collection));
    }

    @PutMapping(COLLECTION_TYPE_OPTIONS_PATH)
    public List<RestCollectionPartition> listCollectionArtifactTypeOptions(
            @RequestBody RestRepositoryCollection restCollection) {
        // A prototype partition is derived from the body's partitions and repository id; the
        // options are computed from it, not from a stored collection.
        CollectionPartition prototypePartition = collectionController.getPrototypePartition(
                restCollection.getCollectionPartitions(), restCollection.getRepositoryId()).create();
        return convertPartitionsAndClearId(collectionPartitionsProvider
                .listCollectionPartitionArtifactTypeOptions(prototypePartition));
    }

    @PutMapping(COLLECTION_CONTAINER_TYPES)
    public List<RestCollectionPartition> listCollectionContainerTypeOptions(
            @RequestBody RestRepositoryCollection restCollection) {

        // When the license lacks container treatment for work items and the body is a work item
        // collection, no container options are offered; other types skip the license check.
        if (!licensedFeatureService.isLicensed(HubFeatures.WORKITEM_TREATMENT_FOR_CONTAINERS)
                && isWorkIemCollection(restCollection)) {
            return ImmutableList.of();
        }

        CollectionPartition prototypePartition = collectionController.getPrototypePartition(
                restCollection.getCollectionPartitions(), restCollection.getRepositoryId()).create();
        return convertPartitionsAndClearId(collectionPartitionsProvider
                .listCollectionPartitionContainerTypeOptions(prototypePartition));
    }

    @PutMapping(PARTITION_TYPE_OPTIONS_PATH)
    public List<RestCollectionPartition> listCollectionPartitionArtifactTypeOptions(
            @RequestBody RestCollectionPartition partition) {
        // Both checks fail with a validation message; the later checkNotNull only satisfies null
        // analysis for the same value.
        validateNotNull(partition, "Must provide a partition");
        validateNotNull(partition.getRepositoryId(), "Provided partition must have a repositoryId");
        // The single partition is wrapped in a list so the same prototype logic as the
        // collection-level endpoint applies.
        CollectionPartition prototypePartition = collectionController.getPrototypePartition(
                ImmutableList.of(partition), checkNotNull(partition.getRepositoryId())).create();
        return convertPartitionsAndClearId(collectionPartitionsProvider
                .listCollectionPartitionArtifactTypeOptions(prototypePartition));
    }

    private boolean isWorkIemCollection(RestRepositoryCollection restCollection) {
        // Compares with the enum constant first, so a body with a null type yields false instead
        // of throwing.
        return RestRepositoryCollectionType.WORK_ITEM.equals(restCollection.getType());
    }

    @GetMapping(COLLECTION_SCHEMA_SCOPE_PATH + "/{repositoryId}")
    public RestSchema getCollectionSchemaScope(@PathVariable String repositoryId) {
        // Works from a repository alone, with no collection; fields are returned without option
        // values and none are filtered out.
        ArtifactRepository repository = artifactRepositoryRegistry.retrieveById(validateNotNull(repositoryId,
                "Must provide repositoryId"));
        Schema schema = collectionPartitionsProvider.collectionSearchScope(repository.toHandle());
        return schemaConverter.toRestSchema(schema, OptionsStrategy.withoutOptions(), alwaysTrue());
    }

    @GetMapping("/{collectionId}" + ARTIFACT_SCHEMA)
    public RestSchema getArtifactSchema(@PathVariable String collectionId) {
        // The schema comes from the stored collection; as above, options are left out and every
        // field is kept.
        Schema schema = repositoryCollectionSchemaService.getArtifactSchema(repositoryCollectionService
                .retrieve(collectionId));

        return schemaConverter.toRestSchema(schema, OptionsStrategy.withoutOptions(), alwaysTrue());
    }

    @PostMapping("/{collectionId}/invalidate-cache")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void invalidateCache(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Responds 204; only caches tied to this collection are targeted.
        cacheInvalidationService.invalidateCache(collection);
    }

    @PostMapping("/{collectionId}" + RESOLVE_DUPLICATE_PARTITIONS)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void resolveDuplicatePartitions(@PathVariable String collectionId) {
        // The controller works on the stored collection; the endpoint returns 204 with no body.
        collectionController.resolveDuplicatedPartitions(repositoryCollectionService.retrieve(collectionId));
    }

    @GetMapping("/{collectionId}" + IS_CONTAINER_COLLECTION_WITH_OWN_TYPE_IN_HIERARCHY)
    public boolean isContainerCollectionWithOwnTypeInHierarchy(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Uses one exemplar partition as representative of the whole collection; the answer is
        // true when that partition has a container link field.
        CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
        return collectionPartitionArtifactContainerLinkFieldProvider.getContainerLinkField(exemplarPartition)
                .isPresent();
    }

    @GetMapping(LIST_IDS_WITH_ERROR)
    public List<String> getCollectionIdsWithError() {
        // The error service may report collections of other kinds; only repository collections are
        // kept, and only their ids are returned.
        return collectionErrorService.getCollectionsWithError().stream().filter(RepositoryCollection.class::isInstance)
                .map(Collection::getId).collect(Collectors.toList());
    }

    @PostMapping("/{collectionId}" + ENABLE_TEST_STEP_MAPPINGS)
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public void enableTestStepMappings(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Test steps are enabled by first trying the collection's field configuration; if that
        // fails validation, the field is added to the artifact model the controller determines for
        // it.
        StandardField standardField = TestManagementStandardFields.TEST_STEPS;
        try {
            repositoryCollectionFieldsController.enableFieldSynchronizationConfiguration(standardField, collection);
        } catch (ValidationException e) {
            // This branch does not retry enabling the field on the collection; the request still
            // ends with 204.
            ArtifactModel model = repositoryCollectionFieldsController.determineArtifactModel(standardField, collection);
            artifactModelFieldsController.addFieldToArtifactModelIfNecessary(standardField, model);
        }
    }

    @PostMapping("/{collectionId}" + UPDATE_MAPPING_CONSEQUENCES_PATH + "/{modelId}")
    public List<RestEditConsequence> listCollectionMappingUpdateConsequences(@PathVariable String collectionId,
            @PathVariable String modelId,
            @RequestBody(required = false) RestInvertibleArtifactAndModelMapping restMapping) {
        // required = false lets a missing body reach this check, so the client gets the validation
        // message rather than a framework error.
        validateNotNull(restMapping, "Must provide a mapping.");
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Builds both directions exactly as saveMapping does, including reuse of existing ids, but
        // only gathers the consequences of updating them; nothing is created, updated or deleted.
        EntitySchemas entitySchemas = entitySchemasProvider.getEntitySchemasWithUpdatedMapping(collection, modelId,
                restMapping);
        List<ConfigurationChangeConsequence> consequences = new ArrayList<>();

        for (MappingDirection direction : MappingDirection.values()) {
            ArtifactAndModelMapping existingMapping = findArtifactEntityMappingModel(collection, modelId, direction);

            ArtifactAndModelMapping mapping = invertibleMappingModelConverter.convertToService(restMapping,
                    entitySchemas, (existingMapping != null) ? existingMapping.getId() : null, modelId,
                    InvertibleArtifactAndModelMappingConverter.ValidationMode.STRICT,
                    direction == MappingDirection.MODEL_TO_COLLECTION, collection.getRepositoryHandle());

            consequences.addAll(consequenceService.getUpdateElementConsequences(mapping));

        }
        // Consequences from both directions are merged, and duplicates between them are removed by
        // the converter.
        return new DuplicateRemovingConsequenceConverter().toRestEditConsequences(consequences);
    }

    @GetMapping("/{collectionId}" + REPOSITORY_COLLECTION_SUPPORTS_PERSON_SEARCH)
    public boolean supportsPersonSearch(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = getArtifactService(collection);
        // Reads the capability flag from the connector behind the collection's repository.
        return artifactService.getConnector().getArtifactConnectorCapabilities().supportsPersonSearch();
    }

    @GetMapping("/{collectionId}" + REPOSITORY_COLLECTION_PERSON_SEARCH_SCOPE)
    @Nullable
    public RestEntity getPersonSearchScope(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = getArtifactService(collection);
        // A freshly built scope with no settings is returned as the default the client starts
        // from.
        PersonSearchScope personSearchScope = artifactService.newPersonSearchScopeBuilder().create();

        return personSearchScopeConverter.toRest(personSearchScope, artifactService);
    }

    @PostMapping("/{collectionId}" + REPOSITORY_COLLECTION_PERSON_SEARCH_SCOPE + "/updated")
    public RestEntity updatePersonSearchScope(@PathVariable String collectionId,
            @RequestBody RestEntity personSearchScope) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = getArtifactService(collection);
        // Round-trips the submitted scope through the service form, so the response is the scope
        // as the artifact service interprets it.
        return personSearchScopeConverter.toRest(personSearchScopeConverter.toService(personSearchScope,
                artifactService), artifactService);
    }

    @GetMapping("/{collectionId}" + REPOSITORY_COLLECTION_FIELDS)
    public List<RestField> listPersonFields(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = getArtifactService(collection);
        ArtifactConnectorCapabilities artifactConnectorCapabilities = artifactService.getConnector()
                .getArtifactConnectorCapabilities();
        // Keeps only String-typed person fields that the connector says its search supports;
        // options are omitted.
        RestSchema restSchema = schemaConverter.toRestSchema(artifactService.getPersonSchema(), OptionsStrategy
                .withoutOptions(), field -> String.class.equals(field.getType())
                && artifactConnectorCapabilities.isPersonFieldSupportedBySearch(field));
        // A schema with no field list yields an empty list instead of null.
        return Optional.ofNullable(restSchema.getFields()).orElseGet(ImmutableList::of);
    }

    @PostMapping("/{collectionId}" + REPOSITORY_COLLECTION_USERS)
    public List<RestEntity> searchUsers(@PathVariable String collectionId,
            @RequestBody RestEntity restPersonSearchScope, @RequestParam(name = "fieldId", required = true) String fieldId,
            @RequestParam(name = "searchText", required = true) String searchText) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = getArtifactService(collection);
        // The scope is converted before the field lookup, so a bad scope fails even when the field
        // id is valid.
        PersonSearchScope personSearchScope = personSearchScopeConverter.toService(restPersonSearchScope,
                artifactService);

        // Looks for a String-typed field in the person schema whose identity matches fieldId; an
        // unknown id or a non-String field yields no field.
        Field<String> field = FieldIterable.from(artifactService.getPersonSchema()).type(String.class)
                .filter(FieldPredicates.identity(fieldId)).toField();
        // Fails with a validation message when the id matched nothing; checkNotNull then only
        // narrows the type.
        validateNotNull(field, "Must provide a valid field id");

        return retrievePersonHandles(checkNotNull(field), searchText, artifactService, personSearchScope);
    }

    @GetMapping("/{collectionId}" + ROUTED_CONTAINER_FIELDS)
    public List<RestField> listRoutedContainerFields(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Each routed field is converted against the collection's artifact schema, without
        // options, keeping the provider's order.
        List<Field<?>> fields = routedContainerFieldsProvider.retrieveRoutedContainerFields(collection);
        Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
        return fields
                .stream()
                .map(
                        field -> fieldConverter
                                .toRestField(artifactSchema, OptionsStrategy.withoutOptions(), field))
                .collect(Collectors.toList());
    }

    /**
     * Generic so the field type and search value must agree; the visitor collects each hit as it
     * is delivered and the list is read once the search returns.
     */
    private <T> List<RestEntity> retrievePersonHandles(Field<T> field, T value, ArtifactService service,
            PersonSearchScope personSearchScope) {
        // A new visitor per request, so results from concurrent searches never mix.
        CollectionPersonHandleVisitor collectionPersonVisitor = new CollectionPersonHandleVisitor(personHandleConverter);
        service.searchPerson(personSearchScope, field, value, collectionPersonVisitor);
        return collectionPersonVisitor.getRestPersonHandles();
    }

    private List<RestCollectionPartition> convertPartitionsAndClearId(List<CollectionPartition> collectionPartitions) {
        return collectionPartitions
                .stream()
                .map(cp -> {
                    // Each partition is copied before conversion so clearing the id on the Rest
                    // model cannot touch the provider's object.
                    RestCollectionPartition rest = collectionPartitionModelConverter.toRestCollectionPartition(
                            cp.copy(), OptionsStrategy.withoutOptions());
                    // A null id marks each entry as a candidate, not a stored partition, so saving
                    // it later creates a new one.
                    rest.setId(null);
                    return rest;
                }).collect(Collectors.toList());
    }

    /**
     * Adapts the person search callback to a list: each PersonHandle is converted to a RestEntity
     * and appended in delivery order.
     */
    private static class CollectionPersonHandleVisitor extends PersonHandleVisitor {

        private final List<RestEntity> restPersonHandles = new ArrayList<>();
        private final PersonHandleConverter personHandleConverter;

        @Override
        public boolean accept(PersonHandle result) {
            restPersonHandles.add(personHandleConverter.toRest(result));
            // Returns true for every result; no handle is rejected.
            return true;
        }

        public CollectionPersonHandleVisitor(PersonHandleConverter personHandleConverter) {
            this.personHandleConverter = personHandleConverter;
        }

        public List<RestEntity> getRestPersonHandles() {
            return restPersonHandles;
        }

    }

    @Nullable
    private ArtifactAndModelMapping findArtifactEntityMappingModel(RepositoryCollection collection, String modelId,
            MappingDirection direction) {
        // Picks the id list for the direction, then scans it; COLLECTION_TO_MODEL reads the
        // to-model ids and every other direction reads the from-model ids.
        List<String> mappingIds;
        if (direction == MappingDirection.COLLECTION_TO_MODEL) {
            mappingIds = collection.getMappingToModelIds();
        } else {
            mappingIds = collection.getMappingFromModelIds();
        }
        for (String mappingId : mappingIds) {
            // One retrieve per id until a match, so a collection with three mappings whose last
            // matches costs three lookups.
            ArtifactAndModelMapping artifactEntityMappingModel = artifactAndModelMappingService.retrieve(mappingId);
            if (artifactEntityMappingModel.getArtifactModelId().equals(modelId)) {
                return artifactEntityMappingModel;
            }
        }
        // Null means no mapping in that direction targets this model, including when the list is
        // empty.
        return null;
    }

    private RepositoryCollection setAsOnlyMapping(RepositoryCollection collection, ArtifactAndModelMapping toCreate,
            MappingDirection direction) {
        // Works on a copy, so the passed collection is unchanged; callers must use the returned
        // collection and save it.
        RepositoryCollectionBuilder builder = collection.copy();
        if (direction == MappingDirection.COLLECTION_TO_MODEL) {
            // Every mapping in this direction is deleted before the new id is set, including
            // mappings that point to other models; afterwards the list holds exactly one id.
            for (String mappingToModelId : collection.getMappingToModelIds()) {
                artifactAndModelMappingService.delete(mappingToModelId);
            }
            // Uses the id the mapping carries after the caller's create call.
            builder.mappingToModelIds(Collections.singletonList(toCreate.getId()));
        } else {
            for (String mappingFromModelId : collection.getMappingFromModelIds()) {
                artifactAndModelMappingService.delete(mappingFromModelId);
            }
            builder.mappingFromModelIds(Collections.singletonList(toCreate.getId()));
        }
        return builder.create();
    }

    private void checkRestCollection(RestRepositoryCollection restCollection) {
        // Both checks throw a validation error with the given message; the collection is not
        // checked any further here.
        validateNotNull(restCollection.getRepositoryId(), "Collection must have a repositoryId.");
        validateNotNull(restCollection.getCollectionPartitions(), "Collection must have collectionPartitions.");
    }

    private void checkCollectionId(String collectionId, RestRepositoryCollection restCollection) {
        validateNotNull(restCollection.getId(), "Collection must have an id.");
        // validateEquals fails when the path id and body id differ, for example path "a" with body
        // "b".
        validateEquals(collectionId, restCollection.getId(), "Collection id and path id must match.");
    }

    private ArtifactRepository findRepository(RestRepositoryCollection restCollection) {
        // A missing repositoryId fails validation before the registry is queried.
        return artifactRepositoryRegistry.retrieveById(validateNotNull(restCollection.getRepositoryId(),
                "Collection must have a repositoryId."));
    }

    private ArtifactService getArtifactService(RepositoryCollection collection) {
        // The locator is fetched from the Provider on every call and asked for the service of the
        // collection's repository.
        return artifactServiceLocator.get().getArtifactService(collection.getRepositoryHandle());
    }

    /**
     * Package-private; all collaborators are passed in and stored as-is, with no checks, so every
     * field is set once here and never reassigned.
     */
    RepositoryCollectionWebService(final ArtifactRepositoryRegistry artifactRepositoryRegistry,
            final RepositoryCollectionService repositoryCollectionService,
            final RepositoryCollectionModelConverter collectionModelConverter,
            final CollectionPartitionModelConverter collectionPartitionModelConverter,
            final ArtifactAndModelMappingService artifactAndModelMappingService,
            final ArtifactAndModelMappingSuggestionService artifactAndModelMappingSuggestionService,
            ConfigurationConsequenceService consequenceService,
            InvertibleArtifactAndModelMappingConverter invertibleMappingModelConverter,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            ArtifactModelService artifactModelService, CollectionPartitionsProvider collectionPartitionsProvider,
            RepositoryCollectionController collectionController, SchemaModelConverter schemaConverter,
            FieldModelConverter fieldConverter, HubCacheInvalidationService cacheInvalidationService,
            LicensedFeatureService licensedFeatureService,
            RepositoryCollectionMappingController mappingController,
            CollectionContainmentModelComputer collectionContainmentModelComputer,
            SchemaTypeAwareSchemaService schemaService,
            ChildWorkItemCollectionProvider childWorkItemCollectionProvider,
            CollectionPartitionService collectionPartitionService,
            CollectionPartitionArtifactContainerLinkFieldProvider collectionPartitionArtifactContainerLinkFieldProvider,
            CollectionErrorService collectionErrorService,
            EntitySchemasProvider entitySchemasProvider,
            RepositoryCollectionCapabilitiesController repositoryCollectionCapabilitiesController,
            RepositoryCollectionFieldsController repositoryCollectionFieldsController,
            ArtifactModelFieldsController artifactModelFieldsController,
            Provider<ArtifactServiceLocator> artifactServiceLocator,
            PersonHandleConverter personHandleConverter,
            PersonSearchScopeConverter personSearchScopeConverter,
            RoutedContainerFieldsProvider routedContainerFieldsProvider) {

        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionModelConverter = collectionModelConverter;
        this.collectionPartitionModelConverter = collectionPartitionModelConverter;
        this.artifactAndModelMappingService = artifactAndModelMappingService;
        this.artifactAndModelMappingSuggestionService = artifactAndModelMappingSuggestionService;
        this.consequenceService = consequenceService;
        this.invertibleMappingModelConverter = invertibleMappingModelConverter;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.artifactModelService = artifactModelService;
        this.collectionPartitionsProvider = collectionPartitionsProvider;
        this.collectionController = collectionController;
        this.schemaConverter = schemaConverter;
        this.fieldConverter = fieldConverter;
        this.cacheInvalidationService = cacheInvalidationService;
        this.licensedFeatureService = licensedFeatureService;
        this.mappingController = mappingController;
        this.collectionContainmentModelComputer = collectionContainmentModelComputer;
        this.schemaService = schemaService;
        this.childWorkItemCollectionProvider = childWorkItemCollectionProvider;
        this.collectionPartitionService = collectionPartitionService;
        this.collectionPartitionArtifactContainerLinkFieldProvider = collectionPartitionArtifactContainerLinkFieldProvider;
        this.collectionErrorService = collectionErrorService;
        this.entitySchemasProvider = entitySchemasProvider;
        this.repositoryCollectionCapabilitiesController = repositoryCollectionCapabilitiesController;
        this.repositoryCollectionFieldsController = repositoryCollectionFieldsController;
        this.artifactModelFieldsController = artifactModelFieldsController;
        this.artifactServiceLocator = artifactServiceLocator;
        this.personHandleConverter = personHandleConverter;
        this.personSearchScopeConverter = personSearchScopeConverter;
        this.routedContainerFieldsProvider = routedContainerFieldsProvider;
    }
}
