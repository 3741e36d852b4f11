/*
 * Narrows the inherited company options, under the RemedyUseRestApi condition, to enabled
 * companies whose type contains Operating Company, Service Provider or Customer.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestStandardCompanyOptionsOperation extends RemedyRestCompanyOptionsOperation {

	@Override
	public String getQualification() {
		return "('Status' = \"Enabled\") AND (('Company Type' LIKE \"%Operating Company%\") OR ('Company Type' LIKE \"%Service Provider%\") OR ('Company Type' LIKE \"%Customer%\"))";
	}

}
