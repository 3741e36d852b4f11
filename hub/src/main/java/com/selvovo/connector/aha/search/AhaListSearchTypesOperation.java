package com.selvovo.connector.aha.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Offers a single search type, by product. The definition and the operation are both bound to this
 * same PRODUCT constant.
 */
public class AhaListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The id "product" is the key the binder uses to pair the definition with the operation.
	 */
	public static final SearchType PRODUCT = SearchType.create("product", "Product",
			"Searches for all features or ideas within a given product.", StandardSearchType.COLLECTION);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(PRODUCT);
	}
}
