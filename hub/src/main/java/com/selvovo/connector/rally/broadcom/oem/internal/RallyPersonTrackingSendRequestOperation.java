/*
 * Sends one GET to the connecteduser path through the injected REST client, with each non-null
 * injected header added as an HTTP header.
 */
package com.selvovo.connector.rally.broadcom.oem.internal;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.spi.extension.ContributedOperation;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingHeader;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class RallyPersonTrackingSendRequestOperation extends ContributedOperation<Operation.NoValue> {
	@Inject
	private RestClient restClient;

	@Inject
	private List<RallyPersonTrackingHeader> headers;

	@Override
	public Operation.NoValue call() {
		// The response is read as Object only so that the request runs, and the result is then
		// discarded.
		createRequest().execute(Object.class);
		return Operation.NoValue.INSTANCE;
	}

	private RestRequest createRequest() {
		RestRequest request = restClient.createGet("/connecteduser");
		// Headers are added in list order, and null entries are dropped.
		headers.stream().filter(Objects::nonNull).forEach(
				h -> request.httpHeader(h.getName(), h.getValue()));
		return request;
	}

}
