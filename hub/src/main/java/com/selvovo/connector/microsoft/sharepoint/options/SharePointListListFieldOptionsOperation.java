/*
 * Lists the site's lists as options for the project field, sorted by label. It fetches every page
 * of the lists endpoint, merges the entries, drops those the supported-type predicate rejects, and
 * converts the rest into value-label pairs.
 */
package com.selvovo.connector.microsoft.sharepoint.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.CollectionResponse;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.search.SharePointPaginationStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointListListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		SharePointPaginationStrategy paginationStrategy = new SharePointPaginationStrategy();

		// doGetPaged follows the pagination strategy and returns one CollectionResponse per page
		// fetched.
		List<CollectionResponse> responses = client.doGetPaged(new SharePointUrlBuilder().toListsUrl(),
				CollectionResponse.class, paginationStrategy);
		List<OData> data = new ArrayList<>();
		// Pages are flattened into one list, in page order, so the filter and conversion run over
		// all entries together.
		responses.forEach(response -> data.addAll(response.getData()));
		// Entries that are null, hidden, catalogs or document items never become options.
		return data.stream().filter(new SharePointSupportedTypePredicate()).map(d -> d.toValueWithLabel())
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
