/*
 * Global describe list of object types; null when the response has no sobjects array.
 */
package com.selvovo.connector.salesforce.model;

import java.util.List;

public class SalesforceSobjectsDescribeResponse {
	private List<SalesforceSobjectResult> sobjects;

	public List<SalesforceSobjectResult> getSobjects() {
		return sobjects;
	}
}
