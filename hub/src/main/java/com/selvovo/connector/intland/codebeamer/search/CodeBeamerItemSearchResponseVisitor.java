/*
 * Turns each page of an item search response into search results. Every item gets a fresh partial
 * artifact builder, which CodeBeamerPartialArtifactBuilder fills with formatted id, summary and
 * revision before it is passed to the search result visitor.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItemSearchResponse;

/**
 * A visitor for elements of a {@link CodeBeamerItemSearchResponse}.
 */
class CodeBeamerItemSearchResponseVisitor extends PageVisitor<CodeBeamerItemSearchResponse> {

    /**
     * Used only as a template: newEmptyBuilder is called per item, so results do not share field
     * values.
     */
    private final PartialArtifactBuilder builder;

    private final Conversions conversions;

    private final SearchArtifactOperation.SearchResultVisitor searchResultVisitor;

    CodeBeamerItemSearchResponseVisitor(PartialArtifactBuilder partialArtifactBuilder, Conversions conversions,
            SearchArtifactOperation.SearchResultVisitor visitor) {
        builder = partialArtifactBuilder;
        this.conversions = conversions;
        searchResultVisitor = visitor;
    }

    @Override
    public void acceptResponse(CodeBeamerItemSearchResponse response) {
        visitItemSearchResponse(response);
    }

    private void visitItemSearchResponse(CodeBeamerItemSearchResponse response) {
        response.getItems().stream().forEach(this::visitItem);
    }

    private void visitItem(CodeBeamerItem item) {
        PartialArtifactBuilder partialArtifactBuilder = builder.newEmptyBuilder();
        // The conversion writes into the new builder before it is handed on, so the visitor
        // receives it already filled.
        CodeBeamerPartialArtifactBuilder.updatePartialArtifactBuilder(item, conversions.forEntity(partialArtifactBuilder));
        searchResultVisitor.accept(partialArtifactBuilder);
    }

}
