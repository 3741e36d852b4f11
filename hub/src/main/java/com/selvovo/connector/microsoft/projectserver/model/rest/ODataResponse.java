/*
 * Unwraps a single OData entity from the JSON "d" key.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

class ODataResponse<T> {

	@SerializedName("d")
	private T data;

	T getData() {
		return data;
	}

}
