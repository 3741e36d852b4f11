/*
 * Runs a paged SOAP query for company records against the repository's company web service and
 * passes each returned page to the caller's visitor. The first request starts at record 0 with the
 * caller's page size. The inherited doPagedCall then drives the remaining pages through a
 * pagination strategy.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.CompanyQueryListResponse;
import com.selvovo.connector.bmc.remedy.search.RemedyPagedRequestHandler;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

public class RemedyCompanyFetcher extends RemedyPagedRequestHandler {
	private static final String SOAP_SERVICE = "Tasktop_CompanyInterface_WS";

	private final ArtifactRepository repository;

	public RemedyCompanyFetcher(SoapClient soapClient, ArtifactRepository repository) {
		super(soapClient);
		this.repository = repository;
	}

	/**
	 * Fetches companies using the given qualification to constrain the list
	 * fetched.
	 */
	public void fetchCompanies(String qualification, int pageSize,
			SoapPageVisitor<CompanyQueryListResponse> pageVisitor) {
		String url = RemedyUrl.urlForSoap(repository, SOAP_SERVICE);
		// The strategy carries the same qualification, so each follow-up page uses the same filter
		// as the first request.
		RemedyCompanyPaginationStrategy pageStrategy = new RemedyCompanyPaginationStrategy(repository, qualification);
		CompanyQueryListRequest firstRequest = new CompanyQueryListRequest(qualification, 0L, pageSize);
		doPagedCall(url, CompanyQueryListResponse.class, firstRequest, pageStrategy, pageVisitor);

	}
}
