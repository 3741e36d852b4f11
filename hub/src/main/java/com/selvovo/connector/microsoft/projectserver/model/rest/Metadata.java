/*
 * Carries an OData "type" value for serialising request metadata.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

public class Metadata {

	@SerializedName("type")
	String type;

	public void setType(String type) {
		this.type = type;
	}

}
