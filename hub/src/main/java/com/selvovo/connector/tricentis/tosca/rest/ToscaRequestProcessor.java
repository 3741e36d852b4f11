/*
 * Adjusts each outgoing Tosca request before it is sent. The only change is a fixed User-Agent
 * header, gated by a JVM system property.
 */
package com.selvovo.connector.tricentis.tosca.rest;

import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.Serializer;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaRequestProcessor extends RequestProcessor {
	private static final String USER_AGENT = "Tasktop Tricentis Tosca Connector";
	private static final String KEY_SYSTEM_PROPERTY_TOSCA_OEM = "connector.toggle.com.tasktop.connector.tricentis.tosca.oem";

	public ToscaRequestProcessor(Serializer serializer) {
		super(serializer);
	}

	@Override
	public void process(RestRequest restRequest, @Nullable Object requestPayload) {
		/*
		 * The connector's User-Agent header is only sent when the OEM system
		 * property toggle is set.
		 */

		boolean isOemSet = Boolean.getBoolean(KEY_SYSTEM_PROPERTY_TOSCA_OEM);

		if (isOemSet) {
			restRequest.httpHeader("User-Agent", USER_AGENT);
		}

	}

}
