/*
 * For one integration, reports for each collection on its left and right sides whether the
 * searches built for that collection use only the query language. The endpoint retrieves the
 * integration, resolves each collection id through CollectionService and maps each collection to
 * an (id, flag) entry, gathered into an immutable map. Only repository collections can be flagged
 * true. For them, the partition service picks an exemplar partition and the factory builds that
 * partition's search definitions for this integration.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.services.integration.IntegrationCollectionPartitionSearchDefinitionFactory;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationCollectionWebService.BASE_PATH)
public class IntegrationCollectionWebService {

    static final String BASE_PATH = "/api/integration-collection";

    private final IntegrationService integrationService;
    private final CollectionService collectionService;
    private final CollectionPartitionService partitionService;
    private final IntegrationCollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory;

    @Inject
    IntegrationCollectionWebService(IntegrationService integrationService,
            CollectionService collectionService,
            CollectionPartitionService partitionService,
            IntegrationCollectionPartitionSearchDefinitionFactory collectionPartitionSearchDefinitionFactory) {
        this.integrationService = integrationService;
        this.collectionService = collectionService;
        this.partitionService = partitionService;
        this.collectionPartitionSearchDefinitionFactory = collectionPartitionSearchDefinitionFactory;
    }

    @GetMapping("/uses-query-language/{integrationId}")
    public Map<String, Boolean> whichCollectionsUseQueryLanguageSearch(@PathVariable String integrationId) {
        WebServicePreconditions.validateNotNull(integrationId, "Must provide integrationId");
        Integration integration = integrationService.retrieve(integrationId);

        ImmutableMap.Builder<String, Boolean> whichCollectionsUseQueryLanguageSearch = ImmutableMap.builder();

        // Left-side ids come first, then right-side ids, and the map keeps that order.
        // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so an id
        // listed twice, including once on each side, makes the request fail.
        Stream.concat(integration.getLeftCollectionIds().stream(),
                integration.getRightCollectionIds().stream())
                        .map(collectionService::retrieve)
                        .map(collection -> toIsUsingQueryLanguageEntry(integration, collection))
                        .forEach(whichCollectionsUseQueryLanguageSearch::put);

        return whichCollectionsUseQueryLanguageSearch.build();
    }

    /**
     * The flag reflects only the exemplar partition's searches, not those of every partition of
     * the collection.
     */
    private Map.Entry<String, Boolean> toIsUsingQueryLanguageEntry(Integration integration, Collection collection) {
        if (collection instanceof RepositoryCollection) {
            RepositoryCollection repositoryCollection = (RepositoryCollection) collection;
            CollectionPartition exemplarPartition = partitionService.getExemplarCollectionPartition(
                    repositoryCollection);

            List<SearchDefinition> partitionSearches = collectionPartitionSearchDefinitionFactory
                    .createSearchDefinitions(integration, exemplarPartition);

            // The isEmpty guard is needed because allMatch is true on an empty list. Examples: two
            // query-language definitions give true; one query-language definition plus any other
            // type gives false; no definitions gives false.
            boolean isQueryLanguageUsedByPartition = !partitionSearches.isEmpty() && partitionSearches.stream()
                    .allMatch(searchDefinition -> searchDefinition instanceof QueryLanguageSearchDefinition);

            return new AbstractMap.SimpleImmutableEntry<>(collection.getId(), isQueryLanguageUsedByPartition);
        }

        // Any collection that is not a RepositoryCollection is reported as not using the query
        // language, and no searches are built for it.
        return new AbstractMap.SimpleImmutableEntry<>(collection.getId(), false);
    }
}
