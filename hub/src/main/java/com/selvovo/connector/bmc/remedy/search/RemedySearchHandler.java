/*
 * Runs a paged SOAP query for one Remedy record type. It builds the endpoint URL and the first
 * list request, then hands both to the inherited paged-call loop together with a pagination
 * strategy that builds the later requests. Each response page goes to the caller's visitor. Errors
 * that the response processor classes as query-string errors are rethrown with a message pointing
 * the user at the query format.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapPageVisitor;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.soap.RemedySoapResponseProcessor;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

public class RemedySearchHandler extends RemedyPagedRequestHandler {

    /**
     * Number of records asked for per page when the caller gives no page size.
     */
    private static final int PAGE_SIZE = 500;

    private final ArtifactRepository repository;

    public RemedySearchHandler(SoapClient soapClient, ArtifactRepository repository) {
        super(soapClient);
        this.repository = repository;
    }

    public void doSearch(RemedySoapType type, String qualification,
            SoapPageVisitor<AbstractQueryListResponse<?>> pageVisitor) {
        doSearch(type, qualification, PAGE_SIZE, pageVisitor);
    }

    @SuppressWarnings("unchecked")
    public void doSearch(RemedySoapType type, String qualification, int pageSize,
            SoapPageVisitor<AbstractQueryListResponse<?>> pageVisitor) {
        String url = RemedyUrl.urlForSoap(repository, type.soapService());
        RemedySearchPaginationStrategy pageStrategy = new RemedySearchPaginationStrategy(repository, type,
                qualification);
        // The cast only narrows the generic type; the type's list-querying descriptor decides the
        // actual response class.
        Class<AbstractQueryListResponse<?>> responseClass = (Class<AbstractQueryListResponse<?>>) type.listQuerying()
                .responseClass();
        // The first page starts at record 0, and the strategy builds each following request from
        // the same type and qualification.
        AbstractQueryListRequest firstRequest = type.listQuerying().request(qualification, 0L, pageSize);
        try {
            doPagedCall(url, responseClass, firstRequest, pageStrategy, pageVisitor);
        } catch (ConnectorException e) {
            // Only query-string errors are wrapped, with the original as cause; any other
            // connector failure is rethrown unchanged.
            if (RemedySoapResponseProcessor.isQueryStringError(e)) {
                throw new ConnectorException(
                        "The query string entered contains errors. Please refer to help documentation on query string format.",
                        e);
            }
            throw e;
        }
    }
}
