/*
 * Stamps each outgoing LeanKit REST request with a fixed User-Agent header.
 */
package com.selvovo.connector.leankit;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitRequestProcessor extends RequestProcessor {
	
	public LeanKitRequestProcessor(Serializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		// Setting this header is the only effect; requestPayload is ignored and nothing is
		// serialized here.
		restRequest.httpHeader("User-Agent", "Tasktop LeanKit Connector");
	}

}
