package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.jama.model.JamaItem;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for the JSON response of a rest retrieve item request.
 * 
 * 
 */
public class JamaRestRetrievedItem {

	/**
	 * The item sits under the "data" key.
	 */
	@SerializedName("data")
	private JamaItem item;

	@Nullable
	public JamaItem getItem() {
		return item;
	}

}
