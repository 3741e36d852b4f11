/*
 * Lists the product's releases as options by reading every page of the releases endpoint,
 * flattening the pages with the shared helper and ordering the options by label.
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
 * List Options for Release
 * 
 *
 */
public class AhaListReleaseOptionsOperation extends AhaAbstractListOptionsOperation {
	/**
	 * Injected client for the paged releases request.
	 */
	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The pagination strategy makes the client return one response per page.
		List<AhaBasicItemsResponse> releaseResponses = client.doGetPaged(
				"products/{#product_id}/releases", AhaBasicItemsResponse.class,
				new AhaPaginationStrategy());
		// Each release item becomes one ValueWithLabel; no pages give an empty list.
		return ValueWithLabels.fromObjects(getItemsListFromResponses(releaseResponses));
	}

	/**
	 * Sorted by label, unlike categories, which keep the returned order.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
