/*
 * Looks up one item by its formatted id and reports it as at most one search result. performSearch
 * turns the id into a REST path and fetches the item through the injected REST client provider. It
 * then hands the item to updateVisitor, which requires type and project data, fills a partial
 * artifact with formatted id, summary and revision, and passes it to the visitor. An invalid id or
 * a not-found response ends the search with no result.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTypeReference;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeBeamerItemFormattedIdSearchOperation extends SearchArtifactOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerItemFormattedIdSearchOperation.class);

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        // An id that fails validation yields an empty result rather than an error, and no request
        // is sent.
        if (CodeBeamerIdRetriever.isValidFormattedId(formattedId)) {
            String uri = CodeBeamerIdRetriever.getUriFromItemFormattedId(formattedId);
            try {
                CodeBeamerItem responseItem = restClient.getRestClient().doGet(uri, CodeBeamerItem.class);
                CodeBeamerTypeReference typeReference = responseItem.getTypeReference();
                updateVisitor(visitor, responseItem, typeReference);
            } catch (ArtifactNotFoundException e) {
                // A missing item is not an error for a search: it is logged at debug level and the
                // visitor receives nothing.
                LOGGER.debug("Unable to find artifact [{}]", uri, e);
            }
        }
    }

    private void updateVisitor(SearchResultVisitor visitor, CodeBeamerItem item,
            @Nullable CodeBeamerTypeReference typeReference) {
        // Guava's checkNotNull throws NullPointerException with this message, so an item without
        // type or project information fails the search instead of producing a partial result.
        Preconditions.checkNotNull(typeReference, "Missing type information.");
        CodeBeamerObject project = typeReference.getProject();
        Preconditions.checkNotNull(project, "Missing project information.");
        PartialArtifactBuilder partialArtifactBuilder = partialArtifactBuilder(CodeBeamerFields.REVISION,
                CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD);
        CodeBeamerPartialArtifactBuilder.updatePartialArtifactBuilder(item, conversions.forEntity(partialArtifactBuilder));
        visitor.accept(partialArtifactBuilder);
    }
}
