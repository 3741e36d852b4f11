package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ApiLimitExceededException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.function.Consumer;

import javax.inject.Inject;

/**
 * Base class for those search operations which query a single list.
 */
public abstract class SharePointListSearchOperation extends SharePointAbstractSearchOperation {

	@Inject
	private RestClient client;

	/**
	 * Runs the filtered query sorted by Modified; if SharePoint rejects it for exceeding the API
	 * limit, the subclass's filterSearch decides the outcome.
	 */
	@Override
	protected void performSearch(SearchDefinition searchDefinition, final SearchResultVisitor visitor) {
		final ValueWithLabel spList = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);

		String url = new SharePointUrlBuilder() //
				.forList(spList) //
				.orderBy("Modified") //
				.filter(getFilter(searchDefinition)) //
				.selectedFields(REQUIRED_FIELD_NAMES) //
				.toItemsUrlPaged();

		try {
			doSearch(url, (item) -> {
				acceptItem(item, spList, visitor);
			});
		} catch (ApiLimitExceededException e) {
			filterSearch(searchDefinition, spList, visitor);
		}
	}

	/**
	 * Queries the REST API and executes {@code acceptItemFunction} for each {@code OData} item returned.
	 * 
	 * @param url
	 * @param acceptItemFunction
	 */
	protected void doSearch(String url, Consumer<? super OData> acceptItemFunction) {
		// Streams each page to the consumer as it arrives, rather than collecting all results
		// first.
		try {
			SharePointPaginationStrategy paginationStrategy = new SharePointPaginationStrategy();
			PageVisitor<CollectionResponse> pageVisitor = new PageVisitor<CollectionResponse>() {
				@Override
				public void acceptResponse(CollectionResponse response) {
					for (OData item : response.getData()) {
						acceptItemFunction.accept(item);
					}
				}
			};
			client.doGetPaged(url, CollectionResponse.class, paginationStrategy, pageVisitor);
		} catch (ArtifactNotFoundException e) {
			// A "not found" response is treated as a search without matches.
		}
	}

	/**
	 * Performs the search using the given parameters but without a filter, filtering the items manually. Called when
	 * the filtered query exceeds the API limit.
	 * 
	 * @param searchDefinition
	 * @param spList
	 * @param visitor
	 */
	protected abstract void filterSearch(final SearchDefinition searchDefinition, final ValueWithLabel spList,
			final SearchResultVisitor visitor);

	/**
	 * Returns the filter as a string based on the {@code searchDefinition}.
	 * 
	 * @param searchDefinition
	 * @return
	 */
	protected abstract String getFilter(SearchDefinition searchDefinition);
}
