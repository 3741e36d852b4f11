/*
 * Wires the REST client for ServiceNow. It builds Gson with the connector's type adapters,
 * installs a ServiceDeskResponseProcessor backed by a deserializer from that setup, adds a request
 * processor with a matching serializer, and enables preemptive basic authentication.
 * createGsonBuilder is where the adapters are registered, so reads and writes share the same value
 * conversions.
 */
package com.selvovo.connector.servicenow.servicedesk.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachmentValueAdapterFactory;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskIntegerAdapter;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskLongAdapter;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskReferenceValue;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskReferenceValueAdapter;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskStringAdapter;

public class ServiceDeskRestClientConfigurator extends Configurator<RestClientConfiguration> {

	public static GsonDeserializer createDeserializer() {
		return new GsonDeserializer(createGsonBuilder());
	}

	public static GsonBuilder createGsonBuilder() {
		// Each call returns a new builder, so the deserializer and the serializer in configure
		// come from separate but identically configured builders.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());

		// Add ServiceNow-specific adapters
		gsonBuilder.registerTypeAdapter(String.class, new ServiceDeskStringAdapter());
		gsonBuilder.registerTypeAdapter(Integer.class, new ServiceDeskIntegerAdapter());
		gsonBuilder.registerTypeAdapter(Long.class, new ServiceDeskLongAdapter());
		gsonBuilder.registerTypeAdapter(ServiceDeskReferenceValue.class, new ServiceDeskReferenceValueAdapter());
		gsonBuilder.registerTypeAdapterFactory(new ServiceDeskAttachmentValueAdapterFactory());

		return gsonBuilder;
	}

	@Override
	public void configure(RestClientConfiguration configuration) {
		GsonBuilder gsonBuilder = createGsonBuilder();
		GsonDeserializer deserializer = createDeserializer();
		configuration.setResponseProcessor(new ServiceDeskResponseProcessor(deserializer));
		configuration.setRequestProcessor(new RequestProcessor(new GsonSerializer(gsonBuilder)));
		// Credentials are sent with the first request instead of waiting for an authentication
		// challenge.
		configuration.enablePreemptiveBasicAuthentication();
	}
}
