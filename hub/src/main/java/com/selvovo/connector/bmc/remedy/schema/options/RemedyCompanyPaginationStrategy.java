/*
 * Tells the shared Remedy pagination logic which SOAP action to send and how to build each
 * follow-up company query. Every page request reuses the qualification given to the constructor
 * and changes only the start record and limit. The SOAP action is the same whatever the payload.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.AbstractRemedyPaginationStrategy;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListResponse;

public class RemedyCompanyPaginationStrategy extends
		AbstractRemedyPaginationStrategy<CompanyQueryListRequest, CompanyQueryListResponse> {
	private static final String SOAP_ACTION = "urn:Tasktop_CompanyInterface_WS/Company_QueryList_Service";

	private final String qualification;

	public RemedyCompanyPaginationStrategy(ArtifactRepository repository, String qualification) {
		super(repository);
		this.qualification = qualification;
	}

	@Override
	public String soapAction(SoapBody currentRequestPayload) {
		return SOAP_ACTION;
	}

	@Override
	protected CompanyQueryListRequest nextQueryListRequest(long startRecord, long maxLimit) {
		return new CompanyQueryListRequest(qualification, startRecord, maxLimit);
	}

}
