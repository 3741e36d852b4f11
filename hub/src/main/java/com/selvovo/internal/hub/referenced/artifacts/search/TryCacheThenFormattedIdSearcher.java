/*
 * Resolves a formatted ID to an artifact within a search scope, trying a cache-backed searcher
 * first and falling back to a direct formatted-ID search. Control passes through
 * searchForArtifact, which rejects blank input and asks the caching searcher whether it applies to
 * the scope. When it does, searchWithCache runs the cache lookup and, only on a miss, the direct
 * search. Each direct-search hit on that path is stored into a cache obtained from the factory for
 * the same scope. Scopes the caching searcher does not accept skip the cache entirely, both for
 * reading and for storing.
 */
package com.selvovo.internal.hub.referenced.artifacts.search;

import com.google.common.base.Strings;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResult;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;
import com.selvovo.hub.referenced.artifacts.ReferencedArtifactSearcher;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCacheFactory;

import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class TryCacheThenFormattedIdSearcher implements ReferencedArtifactSearcher {
	private final Logger logger = LoggerFactory.getLogger(ReferencedArtifactSearcher.class);
	private final CachingArtifactSearcher cachingSearcher;
	private final FormattedIdSearcher formattedIdSearcher;
	private final ArtifactSearchResultCacheFactory cacheFactory;

	@Inject
	TryCacheThenFormattedIdSearcher(
			final CachingArtifactSearcher cachingSearcher,
			final FormattedIdSearcher formattedIdSearcher,
			final ArtifactSearchResultCacheFactory cacheFactory) {
		this.cachingSearcher = cachingSearcher;
		this.formattedIdSearcher = formattedIdSearcher;
		this.cacheFactory = cacheFactory;
	}

	@Override
	public Optional<ArtifactSearchResult> searchForArtifact(
			ArtifactSearchResultScope searchScope,
			String formattedIdCandidate) {
		// Null or empty candidates return empty without calling either searcher or touching the
		// cache.
		if (Strings.isNullOrEmpty(formattedIdCandidate)) {
			return Optional.empty();
		}

		if (cachingSearcher.isApplicableFor(searchScope)) {
			return searchWithCache(searchScope, formattedIdCandidate);
		} else {
			return formattedIdSearcher.searchForArtifact(searchScope, formattedIdCandidate);
		}
	}

	private Optional<ArtifactSearchResult> searchWithCache(ArtifactSearchResultScope searchScope,
			String formattedIdCandidate) {
		Optional<ArtifactSearchResult> searchResult = cachingSearcher.searchForArtifact(searchScope,
				formattedIdCandidate);
		// Only a cache miss triggers the direct search; if both come back empty, nothing is stored
		// and empty is returned.
		if (!searchResult.isPresent()) {
			searchResult = formattedIdSearcher.searchForArtifact(searchScope, formattedIdCandidate);
			// A new cache handle is created from the factory per hit for this scope, then the
			// result is stored in it before logging.
			searchResult.ifPresent(result -> {
				this.cacheFactory.create(searchScope)
						.store(result);
				logger.trace("Artifact referenced by '{}' missed by cache, but found with search.\n{}",
						formattedIdCandidate, result);
			});
		}
		return searchResult;
	}
}
