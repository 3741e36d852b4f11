/*
 * Lists the three search types the Remedy connector offers, each created with an id, a label and a
 * description. The binder pairs each constant with a definition and an operation.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class RemedyListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {
	/**
	 * This is the only type of the three created with the StandardSearchType.COLLECTION argument.
	 */
	public static final SearchType ARTIFACT_TYPE = SearchType.create("artifact-type", "By artifact type",
			"Searches for all artifacts of a specified type.", StandardSearchType.COLLECTION);
	public static final SearchType RECENT = SearchType.create("recent", "Recently modified",
			"Searches for artifacts of a specified type that have been modified within a specified time span.");

	/**
	 * Despite its name, this constant is bound to the natural-language definition and operation,
	 * which send the user's text as the query.
	 */
	public static final SearchType CUSTOM_QUERY_LANGUAGE = SearchType
			.create(
					"server-query-language", // NON-NLS-1$
					"By server query language", "Searches for artifacts of a specified type that meet the query language criteria.");

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(ARTIFACT_TYPE, RECENT, CUSTOM_QUERY_LANGUAGE);
	}

}
