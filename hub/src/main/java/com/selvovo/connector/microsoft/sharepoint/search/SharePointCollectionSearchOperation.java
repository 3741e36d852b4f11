package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SharePointCollectionSearchOperation extends SharePointListSearchOperation {

	/**
	 * Builds an OData filter on the requested content type. MessageFormat treats a single quote as
	 * an escape, so each doubled quote prints one literal quote around the id.
	 */
	@Override
	protected String getFilter(SearchDefinition searchDefinition) {
		return MessageFormat.format("ContentTypeId eq ''{0}''",
				searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getId());
	}

	/**
	 * Fallback when the filtered query exceeds the API limit: fetches every item unfiltered and
	 * matches the content type in memory.
	 */
	@Override
	protected void filterSearch(final SearchDefinition searchDefinition, final ValueWithLabel spList,
			final SearchResultVisitor visitor) {
		List<String> fieldNames = new ArrayList<>();
		fieldNames.addAll(REQUIRED_FIELD_NAMES);
		// ContentTypeId must be selected, or shouldAccept has no content type to compare.
		fieldNames.add("ContentTypeId");

		String url = new SharePointUrlBuilder() //
				.forList(spList) //
				.selectedFields(fieldNames) //
				.toItemsUrlPaged();

		doSearch(url, (item) -> {
			/* Filter out the rows which do not match the requested content type. */
			filterAndAccept(item, spList, visitor, searchDefinition);
		});
	}

	/**
	 * Adds {@code item} to {@code visitor} if it matches the given {@code searchDefinition}.
	 */
	private void filterAndAccept(OData item, ValueWithLabel spList, SearchResultVisitor visitor,
			SearchDefinition searchDefinition) {
		if (shouldAccept(item, searchDefinition)) {
			acceptItem(item, spList, visitor);
		}
	}

	/**
	 * Returns {@code true} if {@code item} matches {@code searchDefinition}.
	 * 
	 * @param item
	 * @param searchDefinition
	 * @return
	 */
	private boolean shouldAccept(OData item, SearchDefinition searchDefinition) {
		// Exact, case-sensitive match of the requested type id against the item's content type.
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE).getId().equals(item.getContentType());
	}
}
