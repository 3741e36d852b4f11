package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of the metadata section of a search result.
 * 
 * 
 */
public class JamaRestSearchInfo {

	/**
	 * Page info nested in the search "meta" section; it may be null.
	 */
	@SerializedName("pageInfo")
	private JamaRestPageResult pageInfo;

	@Nullable
	public JamaRestPageResult getPageInfo() {
		return pageInfo;
	}

}
