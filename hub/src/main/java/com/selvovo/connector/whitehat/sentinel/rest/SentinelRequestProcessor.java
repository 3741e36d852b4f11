/*
 * Adds the query parameter format=json to each outgoing request's URI before the request is sent.
 */
package com.selvovo.connector.whitehat.sentinel.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;
import org.eclipse.jdt.annotation.Nullable;

public class SentinelRequestProcessor extends RequestProcessor {

	public SentinelRequestProcessor(Serializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest request, @Nullable Object payload) {
		URIBuilder builder = new URIBuilder(request.getURI());
		// addParameter appends rather than replaces, so /sites?x=1 becomes /sites?x=1&format=json,
		// and an existing format parameter would stay alongside the new one.
		builder.addParameter("format", "json");
		try {
			request.setURI(builder.build());
		} catch (URISyntaxException e) {
			throw new ConnectorException("Failed to construct URI with format json", e);
		}
	}

}
