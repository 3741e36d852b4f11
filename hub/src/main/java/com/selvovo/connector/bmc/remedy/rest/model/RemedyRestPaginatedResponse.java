/*
 * Adds the "_links" member to a response; getNextPagePath returns the next page's href, or null
 * without links or without a next link.
 */
package com.selvovo.connector.bmc.remedy.rest.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestPaginatedResponse extends RemedyRestResponse {

	@Nullable
	@SerializedName("_links")
	private RemedyRestLinks links;

	public @Nullable String getNextPagePath() {
		return links != null ? links.getNext() : null;
	}

}
