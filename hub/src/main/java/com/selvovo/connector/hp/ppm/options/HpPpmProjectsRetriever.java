/*
 * Fetches every project id from the server over SOAP, page by page, and turns the ids into
 * options. retrieveProjectIds collects the raw ids through a page visitor. filterAndLogDuplicates
 * then drops every id that occurs more than once and logs those ids. The ids left are turned into
 * ValueWithLabel values holding the decimal string of the id. Because the ids pass through a
 * HashSet, the server's order is lost.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.artifacts.soap.SoapPaginationStrategy;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchProjectsPreferences;
import com.selvovo.connector.hp.ppm.model.soap.SearchProjectsRequest;
import com.selvovo.connector.hp.ppm.model.soap.SearchProjectsResponse;
import com.selvovo.connector.hp.ppm.search.HpPpmPaginationStrategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HpPpmProjectsRetriever {

    private static final Logger LOGGER = LoggerFactory.getLogger(HpPpmProjectOptionsOperation.class);
    private static final Function<Long, ValueWithLabel> TO_VALUE_WITH_LABEL = new Function<Long, ValueWithLabel>() {
        @Override
        public ValueWithLabel apply(@Nullable Long input) {
            // checkNotNull turns a null id into a NullPointerException rather than a "null" label.
            return ValueWithLabel.create(Long.toString(Preconditions.checkNotNull(input)));
        }
    };
    private final SoapClient soapClient;

    HpPpmProjectsRetriever(SoapClient soapClient) {
        this.soapClient = soapClient;
    }

    /**
     * Requests the list of IDs of the projects from the connected HP PPM server and transforms them
     * into a list of {@link ValueWithLabel}s, excluding every ID that occurs more than once.
     * 
     * Please note that this operation may download a lot of data.
     */
    List<ValueWithLabel> retrieveProjects() {
        List<Long> projectIds = retrieveProjectIds();
        Set<Long> filteredProjectIds = filterAndLogDuplicates(projectIds);
        return FluentIterable.from(filteredProjectIds).transform(TO_VALUE_WITH_LABEL).toList();
    }

    /**
     * Example: [1, 2, 1, 3, 1] gives idSet {2, 3} and removedIds {1}; the second 1 fails add and
     * is moved to removedIds, and the third 1 is skipped.
     */
    private Set<Long> filterAndLogDuplicates(List<Long> projectIds) {
        Set<Long> idSet = new HashSet<Long>();
        Set<Long> removedIds = new HashSet<Long>();

        for (Long projectId : projectIds) {
            // The removedIds check comes first; without it an id seen three times would be
            // re-added on its third occurrence.
            if (!removedIds.contains(projectId) && !idSet.add(projectId)) {
                idSet.remove(projectId);
                removedIds.add(projectId);
            }
        }

        if (!removedIds.isEmpty()) {
            LOGGER.warn(
                    "Detected duplicates of the following project IDs: [{}]. Projects will be excluded from the list.",
                    removedIds);
        }

        return idSet;
    }

    @VisibleForTesting
    protected List<Long> retrieveProjectIds() {
        HpPpmSearchProjectsPreferences preferences = getProjectSearchPreferences();
        SearchProjectsRequest searchProjectsRequest = new SearchProjectsRequest(preferences);
        SoapPaginationStrategy<SearchProjectsRequest, SearchProjectsResponse> strategy = new HpPpmPaginationStrategy<SearchProjectsRequest, SearchProjectsResponse>();
        HpPpmProjectListVisitor<SearchProjectsResponse> soapPageVisitor = new HpPpmProjectListVisitor<SearchProjectsResponse>();

        try {
            // The visitor receives every page the pagination strategy fetches. An
            // ArtifactNotFoundException ends the loop and leaves whatever ids the visitor has
            // already gathered.
            soapClient.doPagedCall("ProjectService", SearchProjectsResponse.class, searchProjectsRequest,
                    strategy, soapPageVisitor);
        } catch (ArtifactNotFoundException e) {
            // ignored; the IDs collected so far are returned
        }

        return soapPageVisitor.getProjectIds();
    }

    HpPpmSearchProjectsPreferences getProjectSearchPreferences() {
        return new HpPpmSearchProjectsPreferences(1, 5000);
    }

    /**
     * The visitor appends each page's ids in arrival order, duplicates included, and getProjectIds
     * returns its own list rather than a copy.
     */
    protected static class HpPpmProjectListVisitor<T extends SearchProjectsResponse> extends SoapPageVisitor<T> {
        private final List<Long> items = new ArrayList<Long>();

        @Override
        public void acceptResponse(T response) {
            items.addAll(response.getIds());
        }

        public List<Long> getProjectIds() {
            return items;
        }
    }

}
