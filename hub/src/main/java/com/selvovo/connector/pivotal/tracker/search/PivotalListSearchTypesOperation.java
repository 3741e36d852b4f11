/*
 * Advertises the three searches this connector supports (by project, by recently modified and by
 * formatted ID) as a fixed immutable list in that order.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.connector.pivotal.tracker.PivotalConstants;

import java.util.List;

public class PivotalListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    @Override
    protected List<SearchType> listSearchTypes() {

        return ImmutableList.of(PivotalConstants.SEARCH_TYPE_PROJECT,
                PivotalConstants.SEARCH_TYPE_RECENTLY_MODIFIED, PivotalConstants.SEARCH_TYPE_FORMATTED_ID);
    }
}
