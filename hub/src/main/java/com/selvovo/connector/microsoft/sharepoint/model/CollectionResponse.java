/*
 * Wraps a paged OData collection payload held under the JSON key "d".
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CollectionResponse {

	@SerializedName("d")
	private @Nullable CollectionResult result;

	/**
	 * @return the data, never <code>null</code>
	 */
	public List<OData> getData() {
		// A payload without "d" yields an empty list rather than null.
		if (result != null) {
			return result.getData();
		} else {
			return ImmutableList.of();
		}
	}

	@Nullable
	public String getNextUri() {
		if (result != null) {
			// A null result means there is no next page link to follow.
			return result.getNextUri();
		} else {
			return null;
		}
	}
}
