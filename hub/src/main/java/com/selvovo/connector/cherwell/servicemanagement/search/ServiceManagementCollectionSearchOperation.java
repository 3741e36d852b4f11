/*
 * Runs a search for all items of one artifact type as a single paged POST, with no filter. Each
 * page goes to the shared search visitor.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchRequestPaged;
import com.selvovo.connector.cherwell.servicemanagement.rest.ServiceManagementRestClient;

import javax.inject.Inject;

/**
 * Responsible for executing Service Management queries for collections of items.
 */
public class ServiceManagementCollectionSearchOperation extends ServiceManagementSearchOperation {

	@Inject
	private ServiceManagementRestClient serviceManagementRestClient;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// Pages are fetched by the REST client, and each page is handed to a visitor that turns
		// items into partial artifacts.
		serviceManagementRestClient.doPostPaged("getsearchresults",
				createSearchRequest(searchDefinition),
				createSearchVisitor(searchDefinition, visitor));
	}

	/**
	 * The request carries only type, selected field ids and the revision field id, so no filter
	 * limits the results.
	 */
	private BusinessObjectSearchRequestPaged createSearchRequest(SearchDefinition searchDefinition) {
		return new BusinessObjectSearchRequestPaged(getType(searchDefinition),
				getFieldIdsToSelect(searchDefinition),
				getRevisionFieldId(searchDefinition));
	}

}
