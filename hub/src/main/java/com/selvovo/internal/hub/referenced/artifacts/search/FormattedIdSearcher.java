/*
 * Resolves one formatted-id candidate by running the service's formatted-id search for the scope's
 * entity and keeping the artifact the visitor receives. The search definition is built and
 * validated on every call; the outcome is then cached for one minute, keyed by a scope made from
 * the repository handle and that definition. A missing match is cached as an empty Optional, so
 * repeated lookups of an unknown id within the minute do not reach the repository. Exceptions
 * thrown while loading are unwrapped from Guava's wrappers and handed to
 * CheckedExecutor.propagate.
 */
package com.selvovo.internal.hub.referenced.artifacts.search;

import com.google.common.base.MoreObjects;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactSearcher;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class FormattedIdSearcher implements ReferencedArtifactSearcher {

    /**
     * Outcomes of past searches; an empty Optional records that no artifact matched.
     */
    private final Cache<ArtifactSearchResultScope, Optional<ArtifactSearchResult>> lookupCache;

    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    FormattedIdSearcher(ArtifactServiceLocator artifactServiceLocator) {
        this(Ticker.systemTicker(), artifactServiceLocator);
    }

    /**
     * The ticker measures the one-minute expiry; the injected constructor passes the system
     * ticker.
     */
    FormattedIdSearcher(Ticker ticker, ArtifactServiceLocator artifactServiceLocator) {
        this.lookupCache = CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .ticker(ticker)
                .build();
        this.artifactServiceLocator = artifactServiceLocator;
    }

    @Override
    public Optional<ArtifactSearchResult> searchForArtifact(ArtifactSearchResultScope searchScope,
            String formattedIdCandidate) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(searchScope.repositoryHandle());
        SearchDefinition formattedIdSearchDefinition = constructFormattedIdSearchDefinition(searchScope,
                artifactService,
                formattedIdCandidate);

        try {
            // Guava calls the loader only on a miss, and concurrent misses for one key wait for a
            // single search; Optional.ofNullable turns a null from the search into an empty result
            // that is cached as well.
            return lookupCache.get(ArtifactSearchResultScope.of(searchScope.repositoryHandle(),
                    formattedIdSearchDefinition),
                    () -> Optional.ofNullable(performFormattedIdSearch(artifactService,
                            formattedIdSearchDefinition)).map(ArtifactSearchResult::create));
        } catch (ExecutionException | UncheckedExecutionException e) {
            // firstNonNull hands propagate the loader's underlying exception, or the wrapper
            // itself when it carries no cause.
            throw CheckedExecutor.propagate(MoreObjects.firstNonNull(e.getCause(), e));
        }
    }

    private SearchDefinition constructFormattedIdSearchDefinition(ArtifactSearchResultScope searchScope,
            ArtifactService artifactService, String formattedIdCandidate) {
        SearchDefinition formattedIdSearchDefinition = artifactService.getSearchDefinition(StandardSearchType.FORMATTED_ID);
        EntityAttributeCopier.from(searchScope.searchEntity())
                .to(formattedIdSearchDefinition)
                .equivalentFieldsOnly()
                .skipMissingTargetFields()
                .copy();
        checkValidSearchAttributes(formattedIdSearchDefinition, artifactService);
        // The candidate is set only after validation, because checkValidSearchAttributes skips
        // FORMATTED_ID, which is still unset at that point.
        return formattedIdSearchDefinition.setAttribute(ArtifactFields.FORMATTED_ID, formattedIdCandidate);
    }

    private void checkValidSearchAttributes(SearchDefinition searchDefinition, ArtifactService artifactService) {
        // Each field except FORMATTED_ID validates into one status, option values are merged in,
        // and any error throws before the cache or repository is touched.
        ValidationStatus status = new ValidationStatus();
        FieldIterable.from(searchDefinition)
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.FORMATTED_ID)))
                .forEach(f -> f.validate(status, searchDefinition));
        status.merge(searchDefinition.validateOptions(artifactService));
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

    @Nullable
    private PartialArtifact performFormattedIdSearch(ArtifactService artifactService,
            SearchDefinition formattedIdSearch) {
        // Carries the hit out of the anonymous visitor, which can only capture effectively final
        // locals.
        AtomicReference<PartialArtifact> artifactWithFormattedId = new AtomicReference<>();
        try {
            artifactService.search(formattedIdSearch, new PartialArtifactVisitor() {
                @Override
                public boolean accept(PartialArtifact result) {
                    // Records the reported artifact and returns false to decline further results.
                    artifactWithFormattedId.set(result);
                    return false;
                }
            });
        } catch (ValidationException e) {
            // Do nothing. formatted_id does not exist. artifactWithFormattedId should contain null.
        }
        // Null when nothing was reported or the search threw ValidationException; the caller turns
        // null into an empty Optional.
        return artifactWithFormattedId.get();
    }
}
