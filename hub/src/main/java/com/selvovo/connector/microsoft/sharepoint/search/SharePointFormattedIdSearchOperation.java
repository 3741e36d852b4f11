/*
 * Looks up one SharePoint list item by its id and reports it as the only match. The list and id
 * come from the search definition, and the request selects only the Id and Title fields. A
 * non-numeric id or a not-found response ends the search with no matches.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.model.ODataResponse;

import javax.inject.Inject;

/**
 * Queries for a single artifact which matches the given formatted id.
 */
public class SharePointFormattedIdSearchOperation extends SharePointAbstractSearchOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel list = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		String itemId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);

		// It should be a number. If not, then it must not have matched anything.
		if (Longs.tryParse(itemId) == null) {
			// Longs.tryParse yields null for text such as "12a", an empty string or a number
			// beyond the long range, so such ids return before any request is made.
			return;
		}

		String url = new SharePointUrlBuilder() //
				.forList(list) //
				.forItem(itemId) //
				.selectedFields(REQUIRED_FIELD_NAMES) //
				.toItemUrl();

		try {
			OData item = client.doGet(url, ODataResponse.class).getData();
			acceptItem(item, list, visitor);
		} catch (ArtifactNotFoundException ex) {
			// A missing item is not an error here; the visitor simply receives nothing.
			return;
		}
	}

}
