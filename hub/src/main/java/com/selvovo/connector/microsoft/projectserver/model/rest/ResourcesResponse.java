/*
 * Exposes the results of a resources collection response; the results are non-null because
 * ODataResults substitutes an empty list.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ResourcesResponse extends ODataResponses<Resource> {

	@NonNull
	public List<Resource> getResources() {
		return this.getData().getResults();
	}

}
