/*
 * Supplies the per-page requests and the SOAP action used when paging through one parent's work
 * info list. Each request is built by the type's list-query support from the fixed parent id and
 * the given start record and limit. The SOAP action is the same for every page.
 */
package com.selvovo.connector.bmc.remedy.workinfo;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.AbstractRemedyPaginationStrategy;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;

public class RemedyWorkInfoPaginationStrategy extends
        AbstractRemedyPaginationStrategy<AbstractQueryListRequest, AbstractQueryListResponse<?>> {

    private final RemedySoapType type;
    private final String parentId;

    public RemedyWorkInfoPaginationStrategy(ArtifactRepository repository, RemedySoapType type, String parentId) {
        super(repository);
        this.type = type;
        this.parentId = parentId;
    }

    @Override
    protected AbstractQueryListRequest nextQueryListRequest(long startRecord, long maxLimit) {
        return type.workInfoListQuerying().request(parentId, startRecord, maxLimit);
    }

    @Override
    public String soapAction(SoapBody currentRequestPayload) {
        return type.workInfoListQuerying().soapAction();
    }
}
