/*
 * Holds the query text of a described list view; null when absent.
 */
package com.selvovo.connector.salesforce.model;

public class SalesforceViewDescription {
	private String query;

	public String getQuery() {
		return query;
	}
}
