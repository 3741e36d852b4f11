/*
 * Lists the product's idea categories as options by reading every page of the categories endpoint
 * and flattening the pages with the shared helper.
 */
package com.selvovo.connector.aha.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.aha.model.AhaBasicItemsResponse;
import com.selvovo.connector.aha.rest.AhaPaginationStrategy;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List Options for Idea, Epic or Goal Categories
 * 
 *
 */
public class AhaListCategoriesOptionsOperation extends AhaAbstractListOptionsOperation {
	/**
	 * Injected client used for the paged GET.
	 */
	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The AhaPaginationStrategy makes the client fetch all pages, and each page becomes one
		// response object.
		List<AhaBasicItemsResponse> categoriesResponses = client.doGetPaged(
				"products/{#product_id}/idea_categories", AhaBasicItemsResponse.class,
				new AhaPaginationStrategy());
		// Each flattened item becomes one ValueWithLabel.
		return ValueWithLabels.fromObjects(getItemsListFromResponses(categoriesResponses));
	}

	/**
	 * Asks for no ordering, unlike the other operations here.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
