/*
 * Lists every product the user can access as options. It follows the server's paging to gather
 * products from all pages, converts each to an option and sorts by id.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAbstractApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProduct;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaProductApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.search.BugzillaPaginationStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListProductsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// Asks only for the fields a product option needs and limits results to accessible
		// products.
		String queryPath = "/product?include_fields=name,id,has_unconfirmed,default_milestone&type=accessible";
		BugzillaPaginationStrategy<BugzillaProductApiListResponse> pagination = new BugzillaPaginationStrategy<>(
				queryPath);
		// The pagination strategy builds the first page path from the query, and doGetPaged joins
		// the objects of each page into one list.
		List<BugzillaProduct> allResults = client.doGetPaged(pagination.getFirstPagePath(),
				BugzillaProductApiListResponse.class, pagination, BugzillaAbstractApiListResponse::getObjects);
		return allResults.stream().map(BugzillaProduct::toValueWithLabel).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byId();
	}
}
