/*
 * Holds the id of a content version response; null when the response has none.
 */
package com.selvovo.connector.salesforce.model;

import org.eclipse.jdt.annotation.Nullable;

public class SalesforceContentVersionResponse {
	private String id;

	@Nullable
	public String getContentVersionId() {
		return id;
	}
}
