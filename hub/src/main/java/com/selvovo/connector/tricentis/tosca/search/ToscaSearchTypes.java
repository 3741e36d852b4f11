/*
 * Declares the four Tosca search types, each with a key, a label and a description. Only the
 * by-type and by-unique-id types also map to a standard search type.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

public final class ToscaSearchTypes {

	// Prevent instantiation
	private ToscaSearchTypes() {
	}

	public static final SearchType BY_CONTAINER = SearchType.create("by_container", "By Container",
			"Searches for objects from the selected container.");

	public static final SearchType BY_VIRTUAL_FOLDER = SearchType.create("by_vfolder", "By Virtual Folder",
			"Searches for objects from the selected virtual folder.");

	/**
	 * Tagged as the standard collection search.
	 */
	public static final SearchType BY_TYPE = SearchType.create("by_type", "By Type",
			"Searches for objects in the selected workspace by the specified type.",
			StandardSearchType.COLLECTION);

	/**
	 * Tagged as the standard formatted-id search.
	 */
	public static final SearchType BY_ID = SearchType.create("by_id", "By Unique ID",
			"Searches for objects in the selected workspace by unique id.",
			StandardSearchType.FORMATTED_ID);
}
