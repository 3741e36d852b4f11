/*
 * Expires cached search results for a repository collection, but only when the collection is the
 * target of a formattedId transformation. For such a collection it rebuilds the collection's
 * search definitions and, for each one, the same repository-handle-plus-definition scope the
 * finder searches with. It then calls expire on the cache the factory creates for that scope.
 */
package com.selvovo.hub.referenced.artifacts;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.referenced.artifacts.storage.ArtifactSearchResultCacheFactory;
import com.selvovo.internal.hub.referenced.artifacts.RepositoryProjectSearchDefinitionFactory;
import com.selvovo.internal.hub.referenced.artifacts.transforms.FormattedIdTransformations;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Invalidates the {@link ArtifactSearchResult artifact search results} for a {@link RepositoryCollection} if it is the
 * target of a {@link FormattedIdTransformation transformation} and the relevant
 * {@link SearchDefinitionFactory search definitions}.
 * 
 */
@Component
public class ReferencedArtifactsCacheInvalidator {

    private final RepositoryProjectSearchDefinitionFactory searchDefinitionFactory;
    private final ArtifactSearchResultCacheFactory cacheFactory;
    private final FormattedIdTransformations formattedIdTransformations;

    @Inject
    ReferencedArtifactsCacheInvalidator(
            RepositoryProjectSearchDefinitionFactory searchDefinitionFactory,
            ArtifactSearchResultCacheFactory cacheFactory,
            FormattedIdTransformations formattedIdTransformations) {
        super();
        this.searchDefinitionFactory = searchDefinitionFactory;
        this.cacheFactory = cacheFactory;
        this.formattedIdTransformations = formattedIdTransformations;
    }

    public void invalidate(RepositoryCollection repositoryCollection) {
        Preconditions.checkNotNull(repositoryCollection, "Must provide repositoryCollection");
        // A collection that no transformation targets returns here without building definitions or
        // touching any cache.
        if (!formattedIdTransformations.isTargetOfFormattedIdTransformation(repositoryCollection)) {
            return;
        }
        searchDefinitionFactory.createSearchDefinitions(repositoryCollection).forEach(searchDefinition -> {
            // Built exactly as in ReferencedArtifactFinder, so a definition with the same
            // non-empty values yields a scope equal to the one used when searching.
            ArtifactSearchResultScope scope = ArtifactSearchResultScope.of(repositoryCollection.getRepositoryHandle(),
                    searchDefinition);
            cacheFactory.create(scope).expire();
        });
    }

}
