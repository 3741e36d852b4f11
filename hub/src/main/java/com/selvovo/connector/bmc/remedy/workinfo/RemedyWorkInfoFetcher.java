/*
 * Fetches the work info entries of one Remedy artifact page by page. It reads the artifact's id
 * and type, builds the SOAP URL for the type's work info service, and creates a first list request
 * that starts at record 0. It passes that request to the inherited doPagedCall together with a
 * RemedyWorkInfoPaginationStrategy for the same parent and the caller's page visitor.
 */
package com.selvovo.connector.bmc.remedy.workinfo;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.search.RemedyPagedRequestHandler;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

public class RemedyWorkInfoFetcher extends RemedyPagedRequestHandler {

    private final ArtifactRepository repository;

    public RemedyWorkInfoFetcher(SoapClient soapClient, ArtifactRepository repository) {
        super(soapClient);
        this.repository = repository;
    }

    public void fetchWorkInfos(ArtifactWorkingCopy workingCopy, int pageSize,
            SoapPageVisitor<AbstractQueryListResponse<?>> pageVisitor) {

        String id = workingCopy.getAttributeChecked(RemedyArtifactFields.ID);
        RemedySoapType type = RemedySoapType.getType(workingCopy);

        String url = RemedyUrl.urlForSoap(repository, type.soapWorkInfoService());
        RemedyWorkInfoPaginationStrategy pageStrategy = new RemedyWorkInfoPaginationStrategy(repository, type, id);

        // The cast changes only the generic type; because of erasure, no runtime check happens.
        @SuppressWarnings("unchecked")
        Class<AbstractQueryListResponse<?>> responseClass = (Class<AbstractQueryListResponse<?>>) type
                .workInfoListQuerying().responseClass();
        // pageSize is widened from int to long and then boxed by request. Record numbering starts
        // at 0.
        AbstractQueryListRequest firstRequest = type.workInfoListQuerying().request(id, 0L, pageSize);

        doPagedCall(url, responseClass, firstRequest, pageStrategy, pageVisitor);
    }

}
