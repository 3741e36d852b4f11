/*
 * Reads a single OData entity that is wrapped under the JSON key "d".
 */
package com.selvovo.connector.microsoft.sharepoint.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class ODataResponse {

	@SerializedName("d")
	private @Nullable Map<String, Object> data;

	public OData getData() {
		// This throws NullPointerException when the payload has no "d".
		return new OData(Preconditions.checkNotNull(data));
	}
}
