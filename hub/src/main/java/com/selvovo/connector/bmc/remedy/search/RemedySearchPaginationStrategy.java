/*
 * Supplies the paging pieces for a Remedy list search. Each follow-up request repeats the same
 * record type and qualification with a new start record and limit. Every request uses the one SOAP
 * action from the type's list-querying descriptor.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.AbstractRemedyPaginationStrategy;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

public class RemedySearchPaginationStrategy extends
        AbstractRemedyPaginationStrategy<AbstractQueryListRequest, AbstractQueryListResponse<?>> {

    private final RemedySoapType type;
    private final String qualification;

    public RemedySearchPaginationStrategy(ArtifactRepository repository, RemedySoapType type, String qualification) {
        super(repository);
        this.type = type;
        this.qualification = qualification;
    }

    @Override
    protected AbstractQueryListRequest nextQueryListRequest(long startRecord, long maxLimit) {
        return type.listQuerying().request(qualification, startRecord, maxLimit);
    }

    @Override
    public String soapAction(SoapBody currentRequestPayload) {
        return type.listQuerying().soapAction();
    }
}
