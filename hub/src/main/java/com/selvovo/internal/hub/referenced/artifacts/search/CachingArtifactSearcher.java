/*
 * Answers formatted-id lookups from a per-scope cache of search results, reloading that cache
 * through a collection-wide search at most once per refresh interval while loads succeed. Each
 * searchForArtifact call gets the scope's cache from the factory, builds and validates a
 * collection search from the scope's entity, and requires that the connector can return results in
 * modification order. It then lets refreshGate decide whether to rerun the search before the
 * candidate is looked up. When a scope's tracking entry in the gate expires, the gate's callback
 * expires that scope's cache, so the next load starts from an empty cache.
 */
package com.selvovo.internal.hub.referenced.artifacts.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactSearcher;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCache;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCacheFactory;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import java.time.Duration;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Holds no results itself: results live in the caches cacheFactory returns, and refreshGate only
 * records which scopes were loaded within the last hour.
 */
@Component
@RefreshOnApplicationRestart
class CachingArtifactSearcher implements ReferencedArtifactSearcher {

    /**
     * Logger for this class
     */
    private final Logger logger;

    /**
     * factory for {@link ArtifactSearchResultCache}s
     */
    private final ArtifactSearchResultCacheFactory cacheFactory;

    /**
     * locator for {@link ArtifactService}s
     */
    private final ArtifactServiceLocator artifactServiceLocator;

    /**
     * gate to keep track of when each search scope needs refreshing
     */
    private final RefreshGate refreshGate;

    @Inject
    CachingArtifactSearcher(ArtifactSearchResultCacheFactory cacheFactory,
            ArtifactServiceLocator artifactServiceLocator) {
        this(LoggerFactory.getLogger(CachingArtifactSearcher.class), cacheFactory, artifactServiceLocator);
    }

    /**
     * Builds refreshGate here so its expiry callback can reach cacheFactory; refreshDuration() is
     * final, so calling it during construction cannot run a subclass override.
     */
    CachingArtifactSearcher(Logger logger, ArtifactSearchResultCacheFactory cacheFactory,
            ArtifactServiceLocator artifactServiceLocator) {
        this.logger = logger;
        this.cacheFactory = cacheFactory;
        this.artifactServiceLocator = artifactServiceLocator;
        // Guava reports expiry during its own maintenance, usually on a later access to the gate,
        // so a scope's cache may be emptied some time after its hour is up.
        this.refreshGate = RefreshGate.builder()
                .refreshingEvery(refreshDuration())
                .onExpire(scope -> cacheFactory.create(scope).expire())
                .build();
    }

    /**
     * @param searchScope
     *            search scope to search
     * @return <code>true</code> if the associated repository connector supports searching for collection-scoped
     *         artifacts ordered by modification date; <code>false</code> otherwise
     */
    public boolean isApplicableFor(ArtifactSearchResultScope searchScope) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(searchScope.repositoryHandle());
        SearchType searchType = artifactService.getSearchDefinition(StandardSearchType.COLLECTION).getSearchType();

        // copy the attributes of the entity that was given to the schema
        // so that we can get the right capabilities
        // Static capabilities are not sufficient, dynamic/ entity specific capabilities
        // are needed
        ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
        EntityAttributeCopier.from(searchScope.searchEntity())
                .to(scope)
                .equivalentFieldsOnly()
                .skipMissingTargetFields()
                .copy();

        // A false answer from this check makes verifySearchResultsOrdered throw
        // IllegalStateException, naming the connector label and search type, before any search
        // runs.
        ArtifactServiceCapabilities capabilities = artifactService.getArtifactServiceCapabilities(scope);
        return capabilities.supportsSearchResultsInModificationOrder(searchType);
    }

    @Override
    public Optional<ArtifactSearchResult> searchForArtifact(ArtifactSearchResultScope searchScope,
            String formattedIdCandidate) {
        // Refresh runs before the lookup, so an artifact loaded by this call's refresh can be
        // found by the same call.
        ArtifactSearchResultCache searchCache = cacheFactory.create(searchScope);
        updateCacheIfNecessary(searchCache, searchScope);
        return searchCache.lookup(formattedIdCandidate);
    }

    /**
     * Search construction, validation and the ordering check run on every call, even when the gate
     * skips the refresh, so a bad scope throws on each search and not only when a reload is due.
     */
    private void updateCacheIfNecessary(ArtifactSearchResultCache searchCache, ArtifactSearchResultScope searchScope) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(searchScope.repositoryHandle());
        SearchDefinition collectionSearch = createSearchDefinition(searchScope, artifactService);

        verifySearchResultsOrdered(artifactService, searchScope, collectionSearch.getSearchType());

        // Guava runs the load only when the scope has no live entry; concurrent callers for one
        // scope wait for that single load, and a load that throws records nothing, so the next
        // call tries again.
        refreshGate.refreshIfOutdated(searchScope, () -> {
            logger.debug("Loading artifacts for {} from search {}",
                    artifactService.getRepository().toHandle(),
                    collectionSearch);
            // The visitor is created inside the load, so its snapshot of the cache's newest result
            // is taken when this refresh starts.
            artifactService.search(collectionSearch, createUpdatingVisitor(searchCache));
        });
    }

    private void verifySearchResultsOrdered(ArtifactService artifactService, ArtifactSearchResultScope searchScope,
            SearchType searchType) {
        Preconditions.checkState(isApplicableFor(searchScope),
                "%s must support sorted search for %s",
                artifactService.getConnector().getLabel(),
                searchType);
    }

    private SearchDefinition createSearchDefinition(ArtifactSearchResultScope searchScope,
            ArtifactService artifactService) {
        SearchDefinition collectionSearch = artifactService.getSearchDefinition(StandardSearchType.COLLECTION);
        EntityAttributeCopier.from(searchScope.searchEntity())
                .to(collectionSearch)
                .equivalentFieldsOnly()
                .skipMissingTargetFields()
                .copy();
        checkValidSearchDefinition(collectionSearch, artifactService);
        return collectionSearch;
    }

    /**
     * Checks whether a search definition is valid for running on the artifact service
     * 
     * @param searchDefinition
     *            The search definition to check
     * @param optionsProvider
     *            The artifact service which supplied the search definition
     * @throws ValidationException
     *             if the search definition is not valid
     */
    private static void checkValidSearchDefinition(SearchDefinition searchDefinition, OptionsProvider optionsProvider)
            throws ValidationException {
        ValidationStatus validationStatus = searchDefinition.validate();
        // Option errors join the same status, so one exception reports structural and option
        // problems together.
        validationStatus.merge(searchDefinition.validateOptions(optionsProvider));
        if (validationStatus.isError()) {
            throw new ValidationException(validationStatus);
        }
    }

    private static PartialArtifactVisitor createUpdatingVisitor(ArtifactSearchResultCache searchCache) {
        return new PartialArtifactVisitor() {

            // Read once and never updated, so results stored during this refresh are not compared
            // against; it is empty on a first load or after the cache was expired, and then
            // nothing matches.
            Optional<ArtifactSearchResult> latestSearchResult = searchCache.findMostRecent();

            @Override
            public boolean accept(PartialArtifact partialArtifact) {
                ArtifactSearchResult searchResult = ArtifactSearchResult.create(partialArtifact);

                // A result equal to the snapshot, as ArtifactSearchResult.equals decides, is not
                // stored again and gets false.
                if (isSameAsLatestSearchResult(searchResult)) {
                    return false;
                }

                // Every other result is stored and answered with true.
                searchCache.store(searchResult);
                return true;
            }

            private boolean isSameAsLatestSearchResult(ArtifactSearchResult searchResult) {
                return latestSearchResult.isPresent() && searchResult.equals(latestSearchResult.get());
            }
        };
    }

    /**
     * A scope's tracking entry in refreshGate expires this long after its successful load; the
     * next search after that reruns the collection search.
     */
    final Duration refreshDuration() {
        return Duration.ofHours(1);
    }
}
