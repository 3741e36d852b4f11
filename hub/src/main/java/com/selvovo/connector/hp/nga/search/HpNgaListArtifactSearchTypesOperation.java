/*
 * Advertises the three search types the connector supports: scope, formatted ID and common
 * attribute. The first two are tied to standard search types, while the common-attribute type is
 * created without one. listSearchTypes returns all three in a fixed immutable list.
 */
package com.selvovo.connector.hp.nga.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class HpNgaListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	public static final SearchType COLLECTION = SearchType.create("scope", "Artifact Scope", "Searches by artifact scope, i.e. all artifacts of a given type in a given workspace",
			StandardSearchType.COLLECTION);
	public static final SearchType FORMATTED_ID = SearchType.create("formattedId", "Formatted ID", "Searches by formatted ID", StandardSearchType.FORMATTED_ID);
	public static final SearchType COMMON_ATTRIBUTE = SearchType.create("commonAttribute", "Common attribute based search",
			"Searches for artifacts based on common attributes");

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(COLLECTION, FORMATTED_ID, COMMON_ATTRIBUTE);
	}

}
