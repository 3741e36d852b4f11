/*
 * Defines the one By Project search, a collection search, and returns it as an immutable
 * one-element list.
 */
package com.selvovo.connector.irise.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

import java.util.List;

public final class IRiseSearchTypes {

	public static final SearchType BY_PROJECT = SearchType.create("$ByProject", "By Project",
			"Searches for artifacts with the selected project and type.", StandardSearchType.COLLECTION);

	static List<SearchType> all() {
		return ImmutableList.of(BY_PROJECT);
	}

	private IRiseSearchTypes() {
	}
}
