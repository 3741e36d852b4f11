/*
 * Exposes the results list of a custom fields collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

public class CustomFieldsResponse extends ODataResponses<CustomField> {

	public List<CustomField> getCustomFields() {
		return this.getData().getResults();
	}

}
