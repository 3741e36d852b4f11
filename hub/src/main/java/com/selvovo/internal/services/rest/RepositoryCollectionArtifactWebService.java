package com.selvovo.internal.services.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.search.ArtifactSummarySearchService;
import com.selvovo.hub.collection.artifacts.search.SearchScope;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.rest.converters.ArtifactLinkConverter;
import com.selvovo.internal.services.rest.converters.ArtifactToRestArtifactHandleWithSummaryConverter;
import com.selvovo.internal.services.rest.converters.SearchDefinitionConverter;
import com.selvovo.internal.services.rest.converters.SearchDefinitionConverter.SummarySearchDefinition;
import com.selvovo.internal.services.rest.converters.transformations.ArtifactSchemaScopeRestPartitionConverter;
import com.selvovo.services.rest.model.RestArtifactLink;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestSearchDefinition;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A RESTful web service for accessing a repository collection's artifacts.
 */
@RestController
@RequestMapping(RepositoryCollectionArtifactWebService.BASE_PATH)
public class RepositoryCollectionArtifactWebService {

    static final String BASE_PATH = "/api/repository-collection-artifacts";

    private final RepositoryCollectionService repositoryCollectionService;
    private final SearchDefinitionConverter searchDefinitionConverter;
    private final ArtifactToRestArtifactHandleWithSummaryConverter restArtifactHandleWithSummaryConverter;
    private final RepositoryCollectionArtifactController controller;
    private final ArtifactLinkConverter artifactLinkConverter;
    private final CollectionPartitionService collectionPartitionService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
    private final ArtifactSchemaScopeRestPartitionConverter artifactSchemaScopeRestPartitionConverter;
    private final ArtifactSummarySearchService artifactSummarySearchService;

    @Inject
    RepositoryCollectionArtifactWebService(RepositoryCollectionService repositoryCollectionService,
            SearchDefinitionConverter searchDefinitionConverter,
            ArtifactToRestArtifactHandleWithSummaryConverter restArtifactLinkConverter,
            RepositoryCollectionArtifactController controller, ArtifactLinkConverter artifactLinkConverter,
            CollectionPartitionService collectionPartitionService, ArtifactServiceLocator artifactServiceLocator,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ArtifactSchemaScopeRestPartitionConverter artifactSchemaScopeRestPartitionConverter,
            ArtifactSummarySearchService artifactSummarySearchService) {
        this.repositoryCollectionService = checkNotNull(repositoryCollectionService);
        this.searchDefinitionConverter = checkNotNull(searchDefinitionConverter);
        // The constructor parameter named restArtifactLinkConverter is the handle-with-summary
        // converter stored in this field.
        this.restArtifactHandleWithSummaryConverter = checkNotNull(restArtifactLinkConverter);
        this.controller = checkNotNull(controller);
        this.artifactLinkConverter = checkNotNull(artifactLinkConverter);
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
        this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
        this.artifactHandleWithSummaryProvider = checkNotNull(artifactHandleWithSummaryProvider);
        // These two dependencies are not null-checked, unlike the others. A null here would only
        // show up when the invalid-partitions endpoint runs; in
        // isPartitionSupportsSearchForArtifactsWithSummaries that is a NullPointerException, which
        // the IllegalArgumentException handler does not catch.
        this.artifactSchemaScopeRestPartitionConverter = artifactSchemaScopeRestPartitionConverter;
        this.artifactSummarySearchService = artifactSummarySearchService;
    }

    /**
     * Retrieve additional search ways to search for the given collection.
     * 
     * @return the search types as RestOptions. These will be considered as select options for the search method.
     */
    @GetMapping("/{collectionId}/search-types")
    public List<RestOption> getSearchTypes(@PathVariable String collectionId) {
        // Every endpoint resolves the collection id through the collection service first, so an
        // unknown id fails there before any conversion work happens.
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return controller.retrieveNonStandardSearchTypesContainingOnlyStringOrValueWithLabelFields(collection).stream()
                .map(searchType -> {
                    return new RestOption(searchType.getId(), searchType.getLabel());
                }).collect(Collectors.toList());
    }

    /**
     * Retrieve the non standard search definition for the specified search type id.
     * 
     * @return a populated search definition for the collection
     * @throws NotFoundException if no search definition is available for the provided id
     */
    @GetMapping("/{collectionId}/search-definition-non-standard")
    public RestSearchDefinition getSearchDefinitionNonStandard(@PathVariable String collectionId,
            @RequestParam("searchTypeId") String searchTypeId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        Optional<SearchDefinition> searchDefinition = controller.getSearchDefinitionForType(collection, searchTypeId);
        RestSearchDefinition restSearchDefinition = searchDefinitionConverter.convertWithOptions(searchDefinition,
                artifactServiceLocator.getArtifactService(collection.getRepositoryHandle()));
        // A null result from the converter is how an unavailable definition for this search type
        // shows up to the client, as a NotFoundException.
        if (restSearchDefinition == null) {
            throw new NotFoundException("search definition not found");
        }
        return restSearchDefinition;
    }

    /**
     * Retrieve the search definition to create new search definitions.
     * 
     * @return a populated search definition for a given collection partition ID
     */
    @GetMapping("/{collectionId}/search-definition-formatted-id")
    public RestSearchDefinition getSearchDefinitionFormattedId(@PathVariable("collectionId") String collectionId,
            @RequestParam(name = "collectionPartitionId", required = false) @Nullable String collectionPartitionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        Optional<SearchDefinition> searchDefinition;
        // An empty partition id is treated like an absent one and falls back to the
        // collection-wide formatted-ID definition.
        if (!Strings.isNullOrEmpty(collectionPartitionId)) {
            // Here the definition is built from the partition alone; the collection retrieved
            // above is still used to find the artifact service for converting options.
            CollectionPartition partition = collectionPartitionService.retrieve(checkNotNull(collectionPartitionId));
            searchDefinition = controller.getPopulatedFormattedIdSearchDefinition(partition);
        } else {
            searchDefinition = controller.getFormattedIdSearchDefinition(collection);
        }
        RestSearchDefinition restSearchDefinition = searchDefinitionConverter.convertWithOptions(searchDefinition,
                artifactServiceLocator.getArtifactService(collection.getRepositoryHandle()));
        // A null here means the connector does not offer formatted-ID search, so the client gets a
        // NotFoundException rather than an empty definition.
        if (restSearchDefinition == null) {
            throw new NotFoundException("Formatted ID search is not supported for this connector.");
        }
        return restSearchDefinition;
    }

    /**
     * Retrieve the basic summary search definition that may or may not contain a schema scope depending on if there is
     * one configured for the connector. This search definition can be fleshed out into an actual search.
     * 
     * @return a populated basic summary search definition
     */
    @GetMapping("/{collectionId}/search-definition-summary")
    public RestSearchDefinition getSearchDefinitionSummary(@PathVariable("collectionId") String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        ArtifactSchemaScope artifactSchemaScope = artifactService.getArtifactSchemaScope();
        // The summary text starts out null; only the schema scope is filled in, and it may itself
        // be absent when the connector has none configured.
        return searchDefinitionConverter.convertSummarySearchDefinitionToRest(
                new SummarySearchDefinition(artifactSchemaScope, null), artifactService);
    }

    /**
     * Validate the passed in search definition options.
     * 
     * @param collectionId to validate options on
     * @param restSearchDefinition to validate options on
     * @return the search definition with its options validated and considered correct
     */
    @PostMapping("/{collectionId}/search-definition/validate")
    public RestSearchDefinition validateSearchDefinitionOptions(@PathVariable String collectionId,
            @RequestBody RestSearchDefinition restSearchDefinition) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return getSearchDefinitionWithOptions(collection, restSearchDefinition, false);
    }

    /**
     * Load the passed in search definition options.
     * 
     * @param collectionId to validate options on
     * @param restSearchDefinition to validate options on
     * @return the search definition with its options loaded onto it
     */
    @PostMapping("/{collectionId}/search-definition/load-options")
    public RestSearchDefinition loadSearchDefinitionOptions(@PathVariable String collectionId,
            @RequestBody RestSearchDefinition restSearchDefinition) {
        // Checks in order: body, schema, then fields. Each later check dereferences what the
        // earlier one proved non-null, so they must stay in this order. copyAttributes depends on
        // both schema and fields being present.
        validateNotNull(restSearchDefinition, "A search definition is required");
        validateNotNull(restSearchDefinition.getEntity().getSchema(), "Search definition entity requires a schema");
        // The checkNotNull only satisfies null analysis; the line before has already rejected a
        // null schema.
        validateNotNull(checkNotNull(restSearchDefinition.getEntity().getSchema()).getFields(),
                "Search definition schema requires fields");

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        RestSearchDefinition searchDefinitionWithOptions = getSearchDefinitionWithOptions(collection,
                restSearchDefinition, true);
        // The copy has to come after getSearchDefinitionWithOptions, because that call builds a
        // fresh definition from the service side and would otherwise replace the caller's current
        // values with the ones it derived.
        copyAttributes(restSearchDefinition, searchDefinitionWithOptions);
        return searchDefinitionWithOptions;
    }

    /**
     * Retrieve the artifact links for a repository collection based on the passed in search definition and field ID.
     * 
     * @param collectionId to retrieve artifacts for
     * @param fieldId determines the artifact link to retrieve
     * @param restSearchDefinition search definition to retrieve artifacts with
     * 
     * @return the retrieved artifact links
     */
    @PostMapping("/{collectionId}/search-by-field")
    public List<RestArtifactLink> searchForArtifactLinks(@PathVariable String collectionId,
            @RequestParam(name = "fieldId") String fieldId, @RequestBody RestSearchDefinition restSearchDefinition) {
        validateNotNull(restSearchDefinition, "Search definition is required");

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        // Summary searches are told apart only by the search type value. This needs a non-null
        // search type on the body, which is not validated before this point.
        if (restSearchDefinition.getSearchType().getValue()
                .equals(SearchDefinitionConverter.SUMMARY_SEARCH_TYPE.getValue())) {
            SummarySearchDefinition summarySearchDefinition = searchDefinitionConverter
                    .convertSummarySearchDefinitionToService(restSearchDefinition, artifactService, false);
            List<ArtifactLink> linksForField = controller.searchForArtifactsContainingSummary(fieldId, collection,
                    summarySearchDefinition.getArtifactSchemaScope(),
                    Strings.nullToEmpty(summarySearchDefinition.getSummary()));
            return linksForField.stream().map(artifactLinkConverter::toRestArtifactLink).collect(Collectors.toList());
        }
        // else
        Optional<SearchDefinition> searchDefinition = searchDefinitionConverter.convert(restSearchDefinition,
                artifactService, false);
        // The non-summary branch assumes the converter produced a definition. An empty Optional
        // ends in an IllegalStateException, not a not-found response, and exactly one link is
        // returned.
        checkState(searchDefinition.isPresent());
        ArtifactLink linkForField = controller.getArtifactLinkForField(searchDefinition.get(), fieldId, collection);
        return ImmutableList.of(artifactLinkConverter.toRestArtifactLink(linkForField));
    }

    /**
     * Retrieve the RestArtifactHandleWithSummary for the given {@link RestArtifactLink}.
     * 
     * @param collectionId the collection id to retrieve the artifact handle with summary
     * @param artifactLink - the artifact link pointing to the artifact to retrieve.
     * @return the retrieved handle with summary
     */
    @PostMapping("/{collectionId}/retrieve")
    public RestArtifactHandleWithSummary retrieve(@PathVariable String collectionId,
            @RequestBody RestArtifactLink artifactLink) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // The link is resolved against this collection's repository, and only its target handle is
        // used to look up the summary.
        ArtifactHandle artifactHandle = artifactLinkConverter.toArtifactLink(artifactLink,
                collection.getRepositoryHandle()).getTarget();
        ArtifactHandleWithSummary handleWithSummary = artifactHandleWithSummaryProvider
                .getHandleWithSummary(artifactHandle);
        return restArtifactHandleWithSummaryConverter.toRestArtifactHandleWithSummary(handleWithSummary);
    }

    /**
     * Determine if the repository collection supports link and value with label auto mapping for a field
     * 
     * @param collectionId the collection to check
     * @param fieldId that indicates a field on the collection
     * @return if the collection supports auto mapping for the field
     */
    @GetMapping("/{collectionId}/supports-link-and-value-with-label-auto-map")
    public boolean supportsArtifactLinkAndValueWithLabelAutoMap(@PathVariable String collectionId,
            @RequestParam(name = "fieldId") String fieldId) {
        // fieldId is validated before the collection lookup, so a missing field id is rejected
        // without touching the collection service.
        validateNotNull(fieldId, "must provide a fieldId");
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        return controller.supportsArtifactLinkAndValueWithLabelAutoMap(collection, fieldId);
    }

    /**
     * Refresh the artifact link and value with label map cache for the provided collection ID.
     * 
     * @param collectionId to refresh the cache for
     */
    @PostMapping("/{collectionId}/refresh-link-and-value-with-label-auto-map-cache")
    public void refreshArtifactLinkAndValueWithLabelAutoMapCache(@PathVariable String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // The cache is refreshed per repository id, not per collection, so it covers every
        // collection that shares the repository.
        controller.refreshArtifactLinkAndValueWithLabelAutoMapCache(collection.getRepositoryHandle().getId());
    }

    /**
     * Retrieve the invalid partitions for artifact link and value with label auto mapping from the given list of
     * partitions.
     * 
     * @param collectionId to invalid partitions for link and value with label auto mapping
     * @param searchPartitions the partitions to check if they support artifact link and value with label auto mapping
     * @return the invalid partitions for artifact link and value with label auto mapping
     */
    @PostMapping("/{collectionId}/invalid-partitions-for-link-and-value-with-label-auto-map")
    public List<RestCollectionPartition> invalidPartitionsForLinkAndValueWithLabelAutoMap(
            @PathVariable String collectionId, @RequestBody List<RestCollectionPartition> searchPartitions) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Keeps only the partitions that do not support summary search, preserving the request
        // order. An empty request list yields an empty result.
        return searchPartitions.stream().filter(
                partition -> !isPartitionSupportsSearchForArtifactsWithSummaries(collection.getRepositoryHandle(),
                        partition)).collect(Collectors.toList());
    }

    /**
     * Shared by the validate and load-options endpoints; isLenient is passed straight through to
     * the converter, false for validate and true for load-options. Summary searches go through
     * their own conversion pair and never reach convertWithOptions.
     */
    private RestSearchDefinition getSearchDefinitionWithOptions(RepositoryCollection collection,
            RestSearchDefinition restSearchDefinition, boolean isLenient) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
        if (restSearchDefinition.getSearchType().getValue()
                .equals(SearchDefinitionConverter.SUMMARY_SEARCH_TYPE.getValue())) {
            SummarySearchDefinition summarySearchDefinition = searchDefinitionConverter
                    .convertSummarySearchDefinitionToService(restSearchDefinition, artifactService, isLenient);
            return searchDefinitionConverter.convertSummarySearchDefinitionToRest(summarySearchDefinition,
                    artifactService);
        }
        Optional<SearchDefinition> searchDefinition = searchDefinitionConverter.convert(restSearchDefinition,
                artifactService, isLenient);
        // A null from convertWithOptions fails here with a NullPointerException, unlike the GET
        // endpoints, which turn the same null into a NotFoundException.
        return checkNotNull(searchDefinitionConverter.convertWithOptions(searchDefinition, artifactService));
    }

    /**
     * Copies each schema field's attribute value from the request onto the rebuilt definition, so
     * loading options does not drop what the caller had entered. Only fields listed in the
     * request's schema are copied; a field whose value is absent is still set, with whatever
     * getAttribute returns for it. Attributes on the target that have no matching field in the
     * request schema keep their rebuilt values.
     */
    private void copyAttributes(RestSearchDefinition from, RestSearchDefinition to) {
        List<RestField> fields = checkNotNull(from.getEntity().getSchema()).getFields();
        for (RestField field : checkNotNull(fields)) {
            String fieldId = field.getId();
            Object value = from.getEntity().getAttribute(fieldId);
            to.getEntity().setAttribute(fieldId, value);
        }
    }

    /**
     * Reports whether summary search can run over the given partition. An IllegalArgumentException
     * while converting the partition or building the search scope counts as unsupported rather
     * than failing the request, so one bad partition lands in the returned list instead of
     * aborting it.
     */
    private boolean isPartitionSupportsSearchForArtifactsWithSummaries(ArtifactRepositoryHandle repositoryHandle,
            RestCollectionPartition partition) {
        try {
            ArtifactSchemaScope artifactSchemaScope = artifactSchemaScopeRestPartitionConverter.toSchemaScope(
                    partition, repositoryHandle);
            SearchScope searchScope = SearchScope
                    .inArtifactSchemaScope(repositoryHandle, artifactSchemaScope);
            return artifactSummarySearchService.supportsSearchForArtifactsWithSummaries(searchScope);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
