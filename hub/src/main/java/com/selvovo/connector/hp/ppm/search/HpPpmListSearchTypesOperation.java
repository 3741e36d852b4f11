/*
 * Lists the two search types the connector offers, search by project and search by formatted id,
 * as an immutable list.
 */
package com.selvovo.connector.hp.ppm.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.connector.hp.ppm.HpPpmConstants;

import java.util.List;

public class HpPpmListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(HpPpmConstants.SEARCH_TYPE_PROJECT, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID);
	}


}
