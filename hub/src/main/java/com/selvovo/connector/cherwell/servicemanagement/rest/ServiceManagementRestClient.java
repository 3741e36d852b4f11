package com.selvovo.connector.cherwell.servicemanagement.rest;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchRequestPaged;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjects;
import com.selvovo.connector.cherwell.servicemanagement.search.ServiceManagementSearchPageVisitor;

import javax.inject.Inject;

/**
 * A rest client for Service Management that abstracts away the details of paged requests.
 * <p>
 * This class is different from the rest client that is used in other SDK method calls.
 * 
 */
public class ServiceManagementRestClient {

	@Inject
	private RestClient client;

	/**
	 * POST the given {@link BusinessObjectSearchRequestPaged requestPayload} and visit all pages of the result. Each
	 * {@link BusinessObjects page} of the result will be accepted by the given {@link ServiceManagementSearchPageVisitor visitor}
	 * for processing.
	 * 
	 * @param path The path to POST.
	 * @param requestPayload The payload of the POST containing search criteria.
	 * @param visitor The visitor that will accept each result page.
	 */
	public void doPostPaged(final String path, final BusinessObjectSearchRequestPaged requestPayload, final ServiceManagementSearchPageVisitor visitor) {
		BusinessObjectSearchRequestPaged currentRequestPayload = requestPayload;

		// The first page is always requested and passed to the visitor, even when it is empty, so
		// the visitor sees the terminating empty page too.
		RestResponse<BusinessObjects> response = execute(path, currentRequestPayload);
		visitor.acceptResponse(response.getPayload());

		while (ServiceManagementPaginationStrategy.hasMorePages(response.getPayload())) {
			// Each next request derives from the one just sent, not the original, so the page
			// position keeps advancing.
			final BusinessObjectSearchRequestPaged nextRequestPayload = ServiceManagementPaginationStrategy.getNextPagePayload(currentRequestPayload);
			response = execute(path, nextRequestPayload);
			visitor.acceptResponse(response.getPayload());

			// Must be updated after the call so the following iteration pages on from this
			// request.
			currentRequestPayload = nextRequestPayload;
		}

	}

	private RestResponse<BusinessObjects> execute(final String path, final BusinessObjectSearchRequestPaged requestPayload) {
		return client.createPost(path)
				.execute(BusinessObjects.class, requestPayload);
	}

}
