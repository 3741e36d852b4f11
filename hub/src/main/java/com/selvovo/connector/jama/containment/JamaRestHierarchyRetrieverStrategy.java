/*
 * Fetches container candidates over REST, either the root items of a project or the children of a
 * container. Every page is read through the client's paged GET, and then only items of the
 * requested type are kept.
 */
package com.selvovo.connector.jama.containment;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.List;
import java.util.function.Function;

public class JamaRestHierarchyRetrieverStrategy extends JamaHierarchyRetrieverStrategy {
    private final RestClient client;

    public JamaRestHierarchyRetrieverStrategy(RestClient client) {
        this.client = client;
    }

    @Override
    public List<JamaItem> getRootItems(ValueWithLabel project, String typeId) {
        String url = "{#base}/items?project={#$project}&rootOnly=true";
        return getItemsOfType(url, typeId);
    }

    @Override
    public List<JamaItem> getChildren(ContainerLink parent, String typeId) {
        String parentId = getId(parent);
        String url = "{#base}/items/" + parentId + "/children?";
        return getItemsOfType(url, typeId);
    }

    private List<JamaItem> getItemsOfType(String url, String typeId) {
        JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestSearchResponse> paginationStrategy = new JamaRestPaginationStrategy<>(url);
        // The cast adapts the response's page accessor to the raw List function the client's paged
        // GET takes.
        List<JamaItem> allItems = client.doGetPaged(paginationStrategy.getFirstPagePath(),
                JamaPaginatedResponse.JamaRestSearchResponse.class, paginationStrategy,
                (Function<JamaPaginatedResponse.JamaRestSearchResponse, List>) JamaPaginatedResponse::getPagedResults);
        // Filtering happens only after all pages are fetched, so every child of the parent is
        // downloaded whatever its type.
        return selectItemsByType(allItems, typeId);
    }

}
