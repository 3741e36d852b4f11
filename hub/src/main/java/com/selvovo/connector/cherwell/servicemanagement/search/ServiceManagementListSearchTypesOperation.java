/*
 * Lists the searches offered: all items of a type, and lookup by formatted ID.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Responsible for listing the searchable options when performing a query against Service Management.
 */
public class ServiceManagementListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * Searches for every item of one type; the binder ties this to the collection definition and
	 * operation.
	 */
	public static final SearchType ARTIFACT_TYPE = SearchType.create("artifact-type", "By artifact type",
			"Searches for items of a specified type", StandardSearchType.COLLECTION);
	/**
	 * Searches by formatted ID; the binder ties this to the formatted-ID definition and operation.
	 */
	public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "By formatted ID",
			"Searches for items of a specified Formatted ID", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		// Both types are always returned, in this order.
		return ImmutableList.of(ARTIFACT_TYPE, FORMATTED_ID);
	}

}
