/*
 * Exposes the single resource in a resource response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

public class ResourceResponse extends ODataResponse<Resource> {

	public Resource getResource() {
		return this.getData();
	}

}
