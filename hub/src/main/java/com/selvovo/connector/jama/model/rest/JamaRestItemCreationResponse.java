package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a REST create item request.
 * 
 * 
 */
public class JamaRestItemCreationResponse {

	/**
	 * The "meta" section of a create response, where the new item's location is found.
	 */
	@SerializedName("meta")
	private JamaRestCreatedItemInfo info;

	@Nullable
	public JamaRestCreatedItemInfo getCreatedItemInfo() {
		return info;
	}

}
