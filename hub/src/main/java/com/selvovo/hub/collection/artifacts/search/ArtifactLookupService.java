/*
 * Looks up artifact handles by formatted id within a SearchScope, either inside a given
 * Integration or with a SearchDefinition, and gives the SearchDefinition for a scope. Lookups may
 * throw CancellationException.
 */
package com.selvovo.hub.collection.artifacts.search;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;
import java.util.concurrent.CancellationException;

public interface ArtifactLookupService {

    Optional<ArtifactHandle> findByFormattedIdInIntegration(SearchScope searchScope, String formattedId,
            Integration integration) throws CancellationException;

    Optional<ArtifactHandle> findByFormattedId(SearchScope searchScope, SearchDefinition searchDefinition)
            throws CancellationException;

    Optional<SearchDefinition> getSearchDefinition(SearchScope searchScope);
}
