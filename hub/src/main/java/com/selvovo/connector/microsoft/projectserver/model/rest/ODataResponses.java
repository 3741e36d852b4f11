/*
 * Unwraps an OData collection whose "d" object holds a results list.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

class ODataResponses<T> {

	@SerializedName("d")
	private ODataResults<T> data;

	ODataResults<T> getData() {
		return data;
	}

}
