/*
 * Adds JSON Content-Type and Accept headers to each request. The parent is given a Gson serializer
 * for the payload, and the payload argument is not used here.
 */
package com.selvovo.connector.hp.ppm.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.GsonSerializer;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmRestJsonRequestProcessor extends RequestProcessor {

	public HpPpmRestJsonRequestProcessor() {
		super(new GsonSerializer(new GsonBuilder()));
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		restRequest.httpHeader("Content-Type", "application/json");
		restRequest.httpHeader("Accept", "application/json");
	}

}
