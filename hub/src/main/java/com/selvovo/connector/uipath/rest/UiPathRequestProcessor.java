/*
 * Builds request bodies with a Gson serializer from the shared builder and adds a caller-name
 * header to every outgoing request; the payload argument is not used.
 */
package com.selvovo.connector.uipath.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.json.GsonSerializer;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathRequestProcessor extends RequestProcessor {

    public UiPathRequestProcessor(GsonBuilder builder) {
        super(new GsonSerializer(builder));
    }

    @Override
    public void process(RestRequest restRequest, @Nullable Object requestPayload) {
        restRequest.httpHeader("X-Caller-Name", "Acme UiPath Connector");
    }

}
