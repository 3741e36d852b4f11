/*
 * Offers three search types for these artifacts, by filter, by type and by formatted id, in that
 * order, as a new mutable list on each call.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceDeskListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    @Override
    protected List<SearchType> listSearchTypes() {
        return new ArrayList<>(Arrays.asList(ServiceDeskSearchTypes.SEARCH_TYPE_BY_FILTER, ServiceDeskSearchTypes.SEARCH_TYPE_BY_TYPE,
                ServiceDeskSearchTypes.SEARCH_TYPE_BY_FORMATTED_ID));
    }

}
