/*
 * Finds at most one card by its formatted ID. The ID text is parsed as a long and, if numeric,
 * built into an artifact handle with the injected connector and repository; the artifact is then
 * retrieved through the artifact service and copied into a builder with the same three fields the
 * board search returns. Non-numeric input or a missing card ends the search with no results.
 */
package com.selvovo.connector.leankit.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitSearchFormattedIdOperation extends SearchArtifactOperation {
    
    @Inject
    private ArtifactService service;
    
    @Inject
    private ArtifactConnector connector;
    
    @Inject
    private ArtifactRepository repository;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        ArtifactHandle handle = createHandle(searchDefinition);
        if (handle != null) {
            Artifact artifact;
            try {
                // A missing card is not an error here: the search just reports nothing, while
                // other exceptions from retrieval propagate.
                artifact = service.retrieveArtifact(handle);
            } catch (ArtifactNotFoundException e) {
                return;
            }
            visitor.accept(toPartialArtifact(artifact));
        }
    }
    
    private PartialArtifactBuilder toPartialArtifact(Artifact artifact) {
        PartialArtifactBuilder builder = partialArtifactBuilder(LeanKitArtifactSchema.REVISION, LeanKitFields.TITLE,
                LeanKitArtifactSchema.FORMATTED_ID);
        // Copies every field the builder declares (revision, title, formatted ID) from the
        // retrieved artifact.
        EntityAttributeCopier.from(artifact).to(builder).allTargetFields().copy();
        return builder;
    }
    

    @Nullable
    private ArtifactHandle createHandle(SearchDefinition searchDefinition) {
        // Longs.tryParse returns null instead of throwing for text that is not a whole number,
        // such as "abc" or "12.5", which yields a null handle.
        Long cardId = Longs.tryParse(searchDefinition.getAttribute(ArtifactFields.FORMATTED_ID));
        
        // The number goes into the handle ID, matching where the board search stores a card's id.
        return cardId == null ? null :
            ArtifactHandle.builder(connector, repository)
            .setAttribute(LeanKitArtifactHandleSchema.ID, cardId)
            .create();
    }
}
