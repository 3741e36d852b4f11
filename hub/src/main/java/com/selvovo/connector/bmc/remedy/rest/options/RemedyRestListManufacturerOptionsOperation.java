/*
 * Lists enabled companies whose Company Type contains Manufacturer, reusing the company options
 * listing with a different qualification.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

/**
 * List Manufacturer options.
 */
public class RemedyRestListManufacturerOptionsOperation extends RemedyRestCompanyOptionsOperation {

	@Override
	public String getQualification() {
		return "('Status' = \"Enabled\") AND (('Company Type' LIKE \"%Manufacturer%\"))";
	}

}
