/*
 * Defines the by-type search: for any SearchType its definition holds only the shared search-type
 * field, returned in a new mutable list on each call.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceDeskDefineTypeSearchOperation extends DefineSearchDefinitionOperation {

    @Override
    protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
        return new ArrayList<>(Arrays.asList(ServiceDeskFields.SEARCH_TYPE));
    }

}
