/*
 * Lists the products for the project field. It reads every page of the products endpoint, keeps
 * only products whose workspace type is on an allow-list, and orders the resulting options by
 * label.
 */
package com.selvovo.connector.aha.options;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.aha.model.AhaBasicItem;
import com.selvovo.connector.aha.model.AhaProduct;
import com.selvovo.connector.aha.model.AhaProductsResponse;
import com.selvovo.connector.aha.rest.AhaPaginationStrategy;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists options for the associated Project field.
 *
 */
public class AhaListProductOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Injected client for the paged products request.
	 */
	@Inject
	private RestClient client;
	
	/**
	 * Allow-list of workspace types; products with any other type are left out of the options.
	 */
	private final List<String> supportedWorkspaceTypes = ImmutableList.of("product_workspace");

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// All pages are fetched before filtering, so the filter sees every product.
		List<AhaProductsResponse> productResponses = client.doGetPaged("products",
				AhaProductsResponse.class, new AhaPaginationStrategy());
		return ValueWithLabels.fromObjects(getSupportedProductListFromResponses(productResponses));
	}
	
	/**
	 * Flattens the pages and applies the workspace filter in one pass; the kept products are
	 * returned as basic items for conversion.
	 */
	private List<AhaBasicItem> getSupportedProductListFromResponses(final List<AhaProductsResponse> productResponses) {
		return productResponses.stream().flatMap(e -> e.getProductsAsList().stream())
				.filter(this::isSupportedWorkspaceType)
				.collect(Collectors.toList());
	}
	
	/**
	 * A product whose workspace type is "product_workspace" passes; any other value, including
	 * null, fails, since ImmutableList.contains(null) returns false.
	 */
	private boolean isSupportedWorkspaceType(AhaProduct product) {
		return supportedWorkspaceTypes.contains(product.getWorkspaceType());
	}

	/**
	 * Label ordering is applied after filtering.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
