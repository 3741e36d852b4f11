/*
 * Supplies the SOAP action and follow-on page requests for a people query, reusing one fixed
 * qualification so every page belongs to the same search.
 */
package com.selvovo.connector.bmc.remedy.person;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.AbstractRemedyPaginationStrategy;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponse;

public class RemedyPersonPaginationStrategy extends
        AbstractRemedyPaginationStrategy<PeopleQueryListRequest, PeopleQueryListResponse> {
    private final String qualification;

    public RemedyPersonPaginationStrategy(ArtifactRepository repository, String qualification) {
        super(repository);
        this.qualification = qualification;
    }

    @Override
    public String soapAction(SoapBody currentRequestPayload) {
        // The payload is ignored; every page uses the same action.
        return RemedyPersonFetcher.SOAP_ACTION;
    }

    @Override
    protected PeopleQueryListRequest nextQueryListRequest(long startRecord, long maxLimit) {
        return new PeopleQueryListRequest(qualification, startRecord, maxLimit);
    }
}
