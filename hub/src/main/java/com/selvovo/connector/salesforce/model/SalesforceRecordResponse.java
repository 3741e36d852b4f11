package com.selvovo.connector.salesforce.model;

public class SalesforceRecordResponse {
	private String nextRecordsUrl;

	/**
	 * Returns null unchanged when the key was absent.
	 */
	public String getNextRecordsUrl() {
		return nextRecordsUrl;
	}
}
