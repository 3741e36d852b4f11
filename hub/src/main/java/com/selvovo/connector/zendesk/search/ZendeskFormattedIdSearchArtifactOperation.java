/*
 * Finds at most one artifact by formatted ID. The ID text from the search definition is parsed as
 * a long and turned into an artifact handle that carries that ID and the definition's type. The
 * artifact is then retrieved through the artifact service with a profile limited to revision,
 * summary and formatted ID. The retrieved attributes are copied into a partial artifact builder
 * and handed to the visitor. Non-numeric IDs and artifacts that are not found produce no result.
 */
package com.selvovo.connector.zendesk.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.zendesk.schema.ZendeskFieldBuilders;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.util.Optional;
import java.util.function.Consumer;

import javax.inject.Inject;

public class ZendeskFormattedIdSearchArtifactOperation extends SearchArtifactOperation {

    @Inject
    private ArtifactService service;

    /**
     * Used with the repository only to build the lookup handle.
     */
    @Inject
    private ArtifactConnector connector;

    @Inject
    private ArtifactRepository repository;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // An empty Optional means the visitor is never called.
        createHandle(searchDefinition).ifPresent(retrievAndThenAccept(visitor));
    }

    /**
     * Returns a consumer, so retrieval happens only when createHandle produced a handle.
     */
    private Consumer<ArtifactHandle> retrievAndThenAccept(SearchResultVisitor visitor) {
        return (handle) -> {
            // Only ArtifactNotFoundException is absorbed; any other exception from the retrieval
            // propagates out of performSearch.
            try {
                // A fresh profile is built on each retrieval.
                Artifact artifact = service.retrieveArtifact(handle, createArtifactProfile());
                visitor.accept(toPartialArtifact(artifact));
            } catch (ArtifactNotFoundException e) {
                // Skip this artifact if not found.
            }
        };
    }

    private ArtifactProfile createArtifactProfile() {
        // As an allow list, the profile limits retrieval to the three included fields.
        return service.newArtifactProfileBuilder()
                .asAllowList()
                .include(StandardFields.REVISION, StandardFields.SUMMARY, StandardFields.FORMATTED_ID)
                .create();
    }

    private PartialArtifactBuilder toPartialArtifact(Artifact artifact) {
        // These three fields are the target fields that the copier below fills.
        PartialArtifactBuilder builder = partialArtifactBuilder(ZendeskFields.REVISION,
                ZendeskFieldBuilders.SUBJECT.copy().create(), ZendeskFields.FORMATTED_ID);

        // For each field the builder declares, copies the matching attribute of the retrieved
        // artifact.
        EntityAttributeCopier.from(artifact).to(builder).allTargetFields().copy();

        return builder;
    }

    protected Optional<ArtifactHandle> createHandle(SearchDefinition searchDefinition) {
        // Longs.tryParse returns null rather than throwing. For example, "123" gives 123, while
        // "#123", "12a" and "99999999999999999999" (too large for a long) all give null.
        Long id = Longs.tryParse(searchDefinition.getAttribute(ZendeskDefineFormattedIdSearchDefinition.FORMATTED_ID));
        if (id != null) {
            // The type comes from the search definition rather than being fixed, so this search is
            // not tied to tickets.
            return Optional.of(ArtifactHandle.builder(connector, repository)
                    .setAttribute(ZendeskFields.ID, id)
                    .setAttribute(ArtifactFields.TYPE,
                            searchDefinition.getAttributeChecked(ArtifactFields.TYPE))
                    .create());
        } else {
            // A non-numeric or overflowing ID ends the search with zero results.
            return Optional.empty();
        }
    }

}
