/*
 * Static helpers that look up work items with entity queries. The checked lookups do one unpaged
 * POST and require at most one match. They throw an artifact or container not-found exception when
 * there is none. getClarizenWorkItems instead collects every page through the pagination handler.
 */
package com.selvovo.connector.clarizen.crud;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ContainerNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.clarizen.model.ClarizenCollection;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

import java.text.MessageFormat;
import java.util.List;

public class ClarizenItemRetriever {

    /**
     * Use this when the request selects a single item, such as by external ID. Zero matches gives
     * ArtifactNotFoundException, and more than one is rejected in getItem.
     */
    public static ClarizenItem getClarizenWorkItemChecked(RestClient client, ClarizenQueryRequest request) {
        List<ClarizenItem> entities = getItem(client, request);
        if (entities.isEmpty()) {
            throw new ArtifactNotFoundException();
        }
        return entities.get(0);
    }

    public static List<ClarizenItem> getClarizenWorkItems(RestClient client, ClarizenQueryRequest request) {
        // Unlike getItem, this returns every match across pages and does not check how many there
        // are.
        return new ClarizenPostRequestPaginationHandler(client, request).doPostPaged("/data/entityQuery");
    }

    /**
     * Same lookup as getClarizenWorkItemChecked, but zero matches gives
     * ContainerNotFoundException, so callers can tell a missing container from a missing artifact.
     */
    public static ClarizenItem getClarizenContainerItemChecked(RestClient client, ClarizenQueryRequest request) {
        List<ClarizenItem> entities = getItem(client, request);
        if (entities.isEmpty()) {
            throw new ContainerNotFoundException();
        }
        return entities.get(0);
    }

    private static List<ClarizenItem> getItem(RestClient client, ClarizenQueryRequest request) {
        ClarizenCollection queryResults = client.doPost("/data/entityquery", ClarizenCollection.class, request);
        List<ClarizenItem> entities = queryResults.getEntities();
        // A non-paged POST, so callers get a list with zero or one element. For example, two
        // matches throw "2 entities found with the same External ID".
        if (entities.size() > 1) {
            throw new ConnectorException(MessageFormat
                    .format("{0} entities found with the same External ID", entities.size()));
        }
        return entities;

    }
}
