/*
 * A Gson adapter that writes an override as just its id string and reads it back by looking that
 * id up through the override service. The JSON therefore holds a reference, and reading returns
 * whatever the service knows under that id rather than rebuilding the object from fields.
 */
package com.selvovo.internal.services.integration;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationBehaviourOverrideService;

import java.io.IOException;

class IntegrationBehaviourOverrideTypeAdapter extends AbstractTypeAdapter<IntegrationBehaviourOverride> {
	private final IntegrationBehaviourOverrideService integrationBehaviourOverrideService;

	IntegrationBehaviourOverrideTypeAdapter(
			IntegrationBehaviourOverrideService integrationBehaviourOverrideService) {
		this.integrationBehaviourOverrideService = integrationBehaviourOverrideService;
	}

	@Override
	protected IntegrationBehaviourOverride readValue(JsonReader in) throws IOException {
		// Expects a string token; the id is the whole serialized form, matching what writeValue
		// emits.
		final String id = in.nextString();
		return integrationBehaviourOverrideService.getOverrideWithId(id);
	}

	@Override
	protected void writeValue(JsonWriter out, IntegrationBehaviourOverride value) throws IOException {
		out.value(value.getId());
	}
}
