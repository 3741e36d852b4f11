/*
 * Fetches every relationship in one direction through the REST client's paged GET, and a page
 * visitor collects the results across all pages.
 */
package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.jama.model.JamaRelationship;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse.JamaRestGetRelationshipsResponse;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.schema.JamaRelationshipDirection;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.List;

public class JamaRelationshipRetriever {
    private final RestClient client;

    public JamaRelationshipRetriever(RestClient client) {
        this.client = client;
    }

    public List<JamaRelationship> fetchRelationships(JamaRelationshipDirection direction) {
        // The direction's string is prefixed to "relationships?"; the {#base} and {#$id}
        // placeholders are left in the path as is.
        String url = "{#base}/items/{#$id}/" + direction.toString() + "relationships?";
        JamaRestPaginationStrategy<JamaRestGetRelationshipsResponse> paginationStrategy = new JamaRestPaginationStrategy<>(
                url);
        JamaRestPageVisitor<JamaRestGetRelationshipsResponse, JamaRelationship> visitor = new JamaRestPageVisitor<>();
        // The strategy supplies the first page path and the paging; the visitor's results are read
        // only after doGetPaged returns.
        client.doGetPaged(paginationStrategy.getFirstPagePath(), JamaRestGetRelationshipsResponse.class,
                paginationStrategy, visitor);
        return visitor.getResults();
    }
}
