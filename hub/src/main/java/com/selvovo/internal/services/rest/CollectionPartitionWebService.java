/*
 * Exposes REST endpoints for collection partitions, under BASE_PATH. Most endpoints either look up
 * a stored partition by ID or build a temporary one from the request body. In that case, a null ID
 * starts a new builder bound to the repository named in the body, and any other ID starts from a
 * copy of the stored partition. The builder or partition is then handed to schema, container-link
 * and option services. Their results are converted to REST models. The injected services are final
 * and set only in the constructor, so the controller holds no per-request state.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.containers.CollectionPartitionContainerLinkService;
import com.selvovo.hub.collection.artifacts.containers.ExemplarCollectionPartitionContainerLinkService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.internal.services.rest.converters.CollectionPartitionOptionsStrategy;
import com.selvovo.internal.services.rest.converters.ContainerLinkConverter;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestContainerLink;
import com.selvovo.services.rest.model.RestListChildContainerLinkRequest;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestPartitionSchemas;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for collection partitions.
 */
@RestController
@RequestMapping(CollectionPartitionWebService.BASE_PATH)
public class CollectionPartitionWebService {

    /**
     * Prefix for every mapping in this class; for example, the "/refresh" mapping is served at
     * /api/collection-partitions/refresh.
     */
    static final String BASE_PATH = "/api/collection-partitions";

    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final CollectionPartitionService collectionPartitionService;
    private final CollectionPartitionModelConverter converter;
    private final CollectionPartitionContainerLinkService collectionPartitionContainerLinkService;
    private final ContainerLinkConverter containerLinkConverter;
    private final SchemaModelConverter schemaModelConverter;
    private final CollectionPartitionSchemaService collectionPartitionSchemaService;
    private final ExemplarCollectionPartitionContainerLinkService exemplarCollectionPartitionContainerLinkService;
    /**
     * Resolves fields by SchemaType. It is queried against a partition in
     * retrieveContainerLinkField and against the enclosing repository collection in
     * listCollectionPartitionFieldOptions.
     */
    private final SchemaTypeAwareSchemaService schemaService;
    private final RepositoryCollectionService repositoryCollectionService;

    /**
     * Returns an updated REST representation of the given {@link RestCollectionPartition}.
     * 
     * @param collection the {@link RestCollectionPartition} to refresh.
     * @return an updated version of the given {@link RestCollectionPartition}.
     */
    @PostMapping("/refresh")
    public RestCollectionPartition refreshCollectionPartition(@RequestBody RestCollectionPartition collection) {
        // A null ID marks a partition that has not been stored yet. It is rebuilt from the
        // repository ID in the body instead of being retrieved.
        String collectionPartitionId = collection.getId();
        CollectionPartitionBuilder collectionPartitionBuilder;
        if (collectionPartitionId == null) {
            // Preconditions.checkNotNull throws NullPointerException when the body has neither an
            // ID nor a repository ID, before the registry is queried.
            collectionPartitionBuilder = collectionPartitionService.newCollectionPartitionBuilder(//
                    artifactRepositoryRegistry.retrieveById(//
                            Preconditions.checkNotNull(collection.getRepositoryId())).toHandle());
        } else {
            // Existing partitions are edited through the builder returned by copy(), and this
            // endpoint never calls create() or stores the result.
            collectionPartitionBuilder = collectionPartitionService.retrieve(collectionPartitionId).copy();
        }
        // Uses the refresh conversion, whereas getPartitionBuilder uses the marshal conversion for
        // the same kind of body. The branch above is duplicated there, so both must change
        // together.
        converter.refreshToArtifactsCollectionPartition(collection, collectionPartitionBuilder,
                collectionPartitionService);
        // Options are computed from the updated builder, so the returned model reflects the values
        // just applied from the body.
        return converter.toRestCollectionPartition(collectionPartitionBuilder,
                OptionsStrategy.withOptions(collectionPartitionBuilder, collectionPartitionService));
    }

    /**
     * Returns a list of {@link RestContainerLink}s given a single {@link RestCollectionPartition}.
     * 
     * @param request the request holding the root {@link RestCollectionPartition} from which to retrieve the children links.
     * @return a list of {@link RestContainerLink} relative to the given partition
     */
    @PostMapping("/containers")
    public List<RestContainerLink> retrieveChildContainerLinks(@RequestBody RestListChildContainerLinkRequest request) {

        // Rejects a request without a root partition with a precondition error before any builder
        // is made.
        RestCollectionPartition restCollectionPartition = WebServicePreconditions.validateNotNull(
                request.getRootCollectionPartition(), "Must provide root collection partition");

        // The temporary partition is created so that its ID can tag the converted container
        // attributes below.
        CollectionPartition partition = getPartitionBuilder(restCollectionPartition).create();
        List<ContainerAttribute> containerAttributes = containerLinkConverter.toService(
                request.getConfiguredParentContainerLinks(), partition.getId(), Optional.empty());

        // A null direct parent yields an empty Optional. Otherwise the single link is wrapped in a
        // one-element list so the list converter can be reused. Iterables.getOnlyElement then
        // throws if the conversion does not return exactly one attribute.
        Optional<ContainerAttribute> directParent = Optional.ofNullable(request.getDirectParentContainerLink()).map(
                parent -> ImmutableList.of(parent))
                .map(singletonListOfParent -> Iterables.getOnlyElement(containerLinkConverter.toService(
                        singletonListOfParent, partition.getId(), Optional.empty())));
        // The child listing is driven by the configured parent links plus the optional direct
        // parent, and the result is converted back to REST links.
        return containerLinkConverter.toRest(collectionPartitionContainerLinkService.listChildren(partition,
                containerAttributes, directParent));
    }

    /**
     * Given an {@link CollectionPartition}, retrieve its {@link ContainerLink}s {@link Schema}.
     * 
     * @param restCollectionPartition the {@link CollectionPartition} for which retrieve the container attributes
     *            {@link Schema}.
     * @return a REST representation of the container attributes {@link Schema}
     */
    @PostMapping("/containers/schema")
    public RestSchema retrieveContainmentSchema(@RequestBody RestCollectionPartition restCollectionPartition) {
        // Builds a temporary partition from the body, so unsaved partition settings can be
        // previewed.
        return retrieveContainmentSchema(getPartitionBuilder(restCollectionPartition).create());
    }

    /**
     * Given an {@link CollectionPartition}, returns its artifact schema.
     * 
     * @param collectionPartitionId the ID of the {@link CollectionPartition} whose artifact schema to retrieve.
     * @return a REST representation of the artifact {@link Schema}.
     */
    @GetMapping("/{collectionPartitionId}/artifact-schema")
    public RestSchema getArtifactSchema(@PathVariable String collectionPartitionId) {
        // Unlike the containment schema endpoint, this one needs a stored partition, since it
        // looks up only by ID.
        return retrieveArtifactSchema(collectionPartitionService.retrieve(collectionPartitionId));
    }

    /**
     * Given a list of collection partition IDs, retrieves the schemas for each one of those partitions.
     * 
     * @param collectionPartitionIds a non-null, non-empty list of collection partition IDs for which to retrieve their schemas
     * @return a {@link List} of REST representations of the artifact and container attributes {@link Schema}s of the requested collection partition IDs.
     */
    @PostMapping("/schemas")
    public List<RestPartitionSchemas> retrievePartitionSchemas(@RequestBody List<String> collectionPartitionIds) {
        WebServicePreconditions.validateNotNull(collectionPartitionIds, "must provide collectionPartitionIds");
        // Null and empty lists are both rejected with their own messages, so the mapping below
        // always has at least one ID.
        WebServicePreconditions.validate(!collectionPartitionIds.isEmpty(), "must provide at least one collectionPartitionId");
        // IDs are processed in request order, and the output list matches it one-to-one. If any
        // single ID fails to resolve, the whole request fails rather than returning partial
        // results.
        return collectionPartitionIds.stream()//
                .map(this::toRestPartitionSchemas) //
                .collect(Collectors.toList());
    }

    @GetMapping("/{collectionPartitionId}/containers-for-field")
    public List<RestContainerLink> retrieveContainerLinksForField(@PathVariable String collectionPartitionId,
            @RequestParam(name = "fieldId") String fieldId) {
        CollectionPartition collectionPartition = collectionPartitionService.retrieve(collectionPartitionId);
        // Fails the request unless the field is typed exactly as ContainerLink.
        Field<ContainerLink> field = retrieveContainerLinkField(collectionPartition, fieldId);
        // The optional exemplar link becomes a one-element list of ContainerAttribute keyed by the
        // field's descriptor, or an empty list when no exemplar is found.
        return containerLinkConverter
                .toRest(exemplarCollectionPartitionContainerLinkService.findExemplarContainerLinkForField(
                        collectionPartition, field)
                        .map(link -> new ContainerAttribute(FieldDescriptor.from(field), link))
                        .map(ImmutableList::of).orElseGet(() -> ImmutableList.of()));
    }

    /**
     * 
     * @param collectionPartitionId the ID of the {@link CollectionPartition} by which the list of options need to
     *            produced
     * @param fieldId the {@link Option#getField()} to narrow down the search to
     * @return a list of options valid for the given {@link CollectionPartition} and the given {@code fieldId}
     */
    @GetMapping("{collectionPartitionId}/{schemaType}/field-options")
    public List<RestOption> listCollectionPartitionFieldOptions(@PathVariable String collectionPartitionId,
            @PathVariable String schemaType, @RequestParam(name = "fieldId") String fieldId) {
        CollectionPartition collectionPartition = collectionPartitionService.retrieve(collectionPartitionId);
        // Turns the path segment into a SchemaType before any field lookup, so that a bad segment
        // is reported before the field is resolved.
        SchemaType schemaTypeEnum = SchemaType.validateAndResolve(schemaType);
        // The field is resolved against the enclosing repository collection, while the options
        // come from the partition itself.
        RepositoryCollection repositoryCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(collectionPartitionId);
        Field<?> field = schemaService.getField(repositoryCollection, schemaTypeEnum, fieldId);
        // listOptions narrows the partition's option strategy to the single requested field.
        return schemaModelConverter.listOptions(getOptionsForCollectionPartition(collectionPartition, schemaTypeEnum),
                field);
    }

    private Field<ContainerLink> retrieveContainerLinkField(CollectionPartition collectionPartition, String fieldId) {
        // The lookup always uses the ARTIFACT schema type, so container-link fields are searched
        // only among artifact fields.
        Field<?> field = schemaService.getField(collectionPartition, SchemaType.ARTIFACT, fieldId);
        // Compares with exact class equality, so only fields declared with type ContainerLink
        // pass.
        WebServicePreconditions.validateEquals(field.getType(), ContainerLink.class,
                "Provided field is not a container link field");
        // The unchecked cast is sound only because the type check above has already passed.
        @SuppressWarnings("unchecked")
        Field<ContainerLink> containerLinkField = (Field<ContainerLink>) field;
        return containerLinkField;
    }

    private OptionsStrategy getOptionsForCollectionPartition(CollectionPartition collection, SchemaType schemaType) {
        // Wraps the schema service, partition and schema type into the OptionsStrategy that
        // listCollectionPartitionFieldOptions passes to listOptions.
        return CollectionPartitionOptionsStrategy.withOptions(schemaService, collection, schemaType);
    }

    /**
     * Returns the builder without calling create(), so each caller decides when to materialise the
     * partition. Both callers here call create() right away.
     */
    private CollectionPartitionBuilder getPartitionBuilder(RestCollectionPartition collection) {
        String collectionPartitionId = collection.getId();
        CollectionPartitionBuilder collectionPartitionBuilder;
        if (collectionPartitionId == null) {
            collectionPartitionBuilder = collectionPartitionService.newCollectionPartitionBuilder(//
                    artifactRepositoryRegistry.retrieveById(//
                            Preconditions.checkNotNull(collection.getRepositoryId())).toHandle());
        } else {
            collectionPartitionBuilder = collectionPartitionService.retrieve(collectionPartitionId).copy();
        }
        // Applies the REST body onto the builder in place, and the same builder instance is
        // returned.
        converter.marshalToArtifactsCollectionPartition(collection, collectionPartitionBuilder,
                collectionPartitionService);
        return collectionPartitionBuilder;
    }

    private RestSchema retrieveContainmentSchema(CollectionPartition partition) {
        // The containment schema describes the container attributes of the partition, as opposed
        // to its artifact fields.
        Schema containmentSchema = collectionPartitionContainerLinkService.retrieveContainmentSchema(partition);
        // Converts every field, since the predicate accepts all of them, and attaches no option
        // lists.
        return schemaModelConverter.toRestSchema(containmentSchema, OptionsStrategy.withoutOptions(),
                Predicates.alwaysTrue());
    }

    private RestSchema retrieveArtifactSchema(CollectionPartition partition) {
        // Converted the same way as the containment schema: all fields, without options.
        Schema schema = collectionPartitionSchemaService.getArtifactSchema(partition);
        return schemaModelConverter.toRestSchema(schema, OptionsStrategy.withoutOptions(), Predicates.alwaysTrue());
    }

    private Optional<RestSchema> retrieveArtifactCreationSchema(CollectionPartition partition) {
        // Not every partition has a creation schema. An empty Optional here passes through
        // unchanged to RestPartitionSchemas.
        Optional<Schema> artifactCreationSchema = collectionPartitionSchemaService.getArtifactCreationSchema(partition);
        return artifactCreationSchema.map(//
                schema -> schemaModelConverter.toRestSchema(//
                        schema, //
                        OptionsStrategy.withoutOptions(), //
                        Predicates.alwaysTrue()));
    }

    /**
     * Retrieves the partition once and reuses it for all three schema lookups, instead of fetching
     * it again for each one.
     */
    private RestPartitionSchemas toRestPartitionSchemas(String collectionPartitionId) {
        CollectionPartition partition = collectionPartitionService.retrieve(collectionPartitionId);
        RestSchema artifactSchema = retrieveArtifactSchema(partition);
        RestSchema containmentSchema = retrieveContainmentSchema(partition);
        Optional<RestSchema> artifactCreationSchema = retrieveArtifactCreationSchema(partition);
        return new RestPartitionSchemas(collectionPartitionId, artifactSchema, containmentSchema, artifactCreationSchema);
    }

    /**
     * This is the sole constructor, taking every dependency. It is package-private, so it is
     * reached through dependency injection or from code in the same package.
     */
    CollectionPartitionWebService(ArtifactRepositoryRegistry artifactRepositoryRegistry,
            CollectionPartitionService collectionPartitionService, //
            CollectionPartitionModelConverter converter, //
            CollectionPartitionContainerLinkService collectionPartitionContainerLinkService, //
            ContainerLinkConverter containerLinkConverter, //
            SchemaModelConverter schemaModelConverter, //
            CollectionPartitionSchemaService collectionPartitionSchemaService,
            ExemplarCollectionPartitionContainerLinkService exemplarCollectionPartitionContainerLinkService,
            SchemaTypeAwareSchemaService schemaService, RepositoryCollectionService repositoryCollectionService) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.collectionPartitionService = collectionPartitionService;
        this.converter = converter;
        this.collectionPartitionContainerLinkService = collectionPartitionContainerLinkService;
        this.containerLinkConverter = containerLinkConverter;
        this.schemaModelConverter = schemaModelConverter;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.exemplarCollectionPartitionContainerLinkService = exemplarCollectionPartitionContainerLinkService;
        this.schemaService = schemaService;
        this.repositoryCollectionService = repositoryCollectionService;
    }

}
