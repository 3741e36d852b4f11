/*
 * Defines the filter search: whatever SearchType is passed, its definition is the shared
 * search-type field followed by the filter field.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceDeskDefineFilterSearchOperation extends DefineSearchDefinitionOperation {

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// The list is copied into an ArrayList because Arrays.asList alone is fixed-size, so
		// callers can still add fields.
		return new ArrayList<>(Arrays.asList(ServiceDeskFields.SEARCH_TYPE, ServiceDeskFields.FILTER));
	}

}
