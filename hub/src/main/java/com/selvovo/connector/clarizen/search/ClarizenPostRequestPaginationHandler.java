/*
 * Runs one Clarizen query as a series of POST requests and hands every page to a visitor until the
 * paging info says none remain. The query request is shared state: each follow-up call writes the
 * last response's paging into it before posting again, so the request is changed by each run.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.clarizen.model.ClarizenCollection;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles pagination for all post requests made to clarizen.
 */
public class ClarizenPostRequestPaginationHandler {

    private final RestClient client;
    private final ClarizenQueryRequest request;

    /**
     * Gathers the entities of every page into one list, in page order.
     */
    private class DefaultPageVisitor extends PageVisitor<ClarizenCollection> {

        private final List<ClarizenItem> items = new ArrayList<ClarizenItem>();

        @Override
        public void acceptResponse(ClarizenCollection response) {
            items.addAll(response.getEntities());
        }
    }

    public ClarizenPostRequestPaginationHandler(RestClient client, ClarizenQueryRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Returns the items of all pages combined into one list.
     */
    public List<ClarizenItem> doPostPaged(String path) {
        DefaultPageVisitor visitor = new DefaultPageVisitor();
        doPostPaged(path, visitor);
        return visitor.items;
    }

    /**
     * The first page is always fetched and visited, even when it is the only one.
     */
    public void doPostPaged(String path, PageVisitor<ClarizenCollection> visitor) {
        ClarizenCollection response = client.doPost(path, ClarizenCollection.class, request);
        visitor.acceptResponse(response);
        while (hasMorePages(response)) {
            // Copies the server's paging cursor into the request so the next post asks for the
            // following page; without this the next post would repeat the previous request.
            request.setPaging(response.getPaging());
            response = client.doPost(path, ClarizenCollection.class, request);
            visitor.acceptResponse(response);
        }
    }

    private boolean hasMorePages(ClarizenCollection response) {

        return response.getPaging().hasMore();
    }

}
