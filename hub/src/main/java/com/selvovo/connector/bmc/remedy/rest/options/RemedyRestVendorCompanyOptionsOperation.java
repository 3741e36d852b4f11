/*
 * Narrows the inherited company options to enabled companies whose type contains Vendor.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

public class RemedyRestVendorCompanyOptionsOperation extends RemedyRestCompanyOptionsOperation {

	@Override
	public String getQualification() {
		return "('Status' = \"Enabled\") AND (('Company Type' LIKE \"%Vendor%\"))";
	}

}
