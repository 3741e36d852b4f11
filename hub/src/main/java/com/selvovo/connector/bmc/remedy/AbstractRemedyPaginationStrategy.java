/*
 * Drives paging of Remedy SOAP query-list calls. A response that fills the whole page triggers a
 * follow-up request, and that request's start record moves forward by the page limit. Subclasses
 * build the follow-up request of their own type through nextQueryListRequest. Every request
 * carries one authentication header made from the stored repository.
 */
package com.selvovo.connector.bmc.remedy;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.soap.SoapHeader;
import com.selvovo.artifacts.soap.SoapPaginationStrategy;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;

import java.util.List;

public abstract class AbstractRemedyPaginationStrategy<S extends AbstractQueryListRequest, T extends AbstractQueryListResponse<?>>
        extends SoapPaginationStrategy<S, T> {

    private final ArtifactRepository repository;

    public AbstractRemedyPaginationStrategy(ArtifactRepository repository) {
        this.repository = repository;
    }

    @Override
    public boolean hasMorePages(S requestPayload, T responsePayload) {
        // A full page is taken to mean more may follow; if the total is an exact multiple of the limit, one extra
        // empty page is requested.
        return responsePayload.getResponseEntries().size() == requestPayload.getMaxLimit();
    }

    @Override
    public S getNextPageRequestPayload(S requestPayload, T responsePayload) {
        long newLimit = requestPayload.getMaxLimit();
        // The offset moves by exactly one page and the limit stays the same; for example, start 0
        // with limit 100 gives a next request at start 100, then one at 200.
        long newStartRecord = requestPayload.getStartRecord() + newLimit;

        return nextQueryListRequest(newStartRecord, newLimit);
    }

    protected abstract S nextQueryListRequest(long newStartRecord, long newLimit);

    /**
     * A new header is built from the repository on each call, and the current payload is not
     * consulted.
     */
    public List<SoapHeader> soapHeaders(SoapBody currentRequestPayload) {
        return ImmutableList.<SoapHeader> of(new AuthenticationInfoHeader(repository));
    }

}
