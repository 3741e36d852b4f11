/*
 * Holds the "results" array and the "__next" paging link of a collection payload.
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CollectionResult {

	@SerializedName("results")
	private @Nullable List<Map<String, Object>> results;

	@SerializedName("__next")
	private @Nullable String next;

	/**
	 * @return the data, never <code>null</code>
	 */
	List<OData> getData() {
		// Each call wraps the maps in new OData objects, and each constructor writes normalized
		// keys back into its map.
		if (results != null) {
			return results.stream() //
					.map(result -> new OData(result)) //
					.collect(Collectors.toList());
		} else {
			return ImmutableList.of();
		}
	}

	@Nullable
	String getNextUri() {
		// This is null when the payload has no "__next" key.
		return next;
	}
}
