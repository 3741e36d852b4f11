/*
 * Runs a paged CodeBeamer user search for a term and forwards the results to a visitor.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPersonSearchResponse;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPersonSearchPaginationStrategy;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPersonSearchVisitor;

class CodeBeamerUserSearcher {

    /**
     * Search users by the given search term
     *
     * @param searchTerm
     *            search term
     */
    void search(RestClient client, Conversions conversions, String searchTerm, Field<?> field,
            PersonHandleVisitor visitor, PersonHandleBuilder handleBuilder) {
        // The pagination strategy receives only the escaped term; the path-segment escaper encodes
        // characters such as spaces and slashes, so a term like "a/b c" becomes "a%2Fb%20c".
        String escapedSearchString = UrlEscapers.urlPathSegmentEscaper().escape(searchTerm);

        CodeBeamerPersonSearchPaginationStrategy paginationStrategy = new CodeBeamerPersonSearchPaginationStrategy(
                escapedSearchString);
        // The visitor receives the raw, unescaped term together with the field, the handle builder
        // and the caller's visitor.
        CodeBeamerPersonSearchVisitor searchVisitor = new CodeBeamerPersonSearchVisitor(searchTerm, field,
                handleBuilder, visitor, conversions);
        // doGetPaged starts at the first page URI; the strategy and the visitor are passed along
        // for the remaining pages and their results.
        client.doGetPaged(paginationStrategy.getUriForFirstPage(), CodeBeamerPersonSearchResponse.class,
                paginationStrategy, searchVisitor);
    }
}
