/*
 * Registers with a GsonBuilder a type adapter factory that makes Gson handle
 * StateTransitionConfiguration with StateTransitionConfigurationTypeAdapter.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.serialization.SerializationConfigurator;

import org.springframework.stereotype.Component;

@Component
class StateTransitionConfigurationSerializationConfigurator implements SerializationConfigurator {
	
	@Override
	public void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(StateTransitionConfiguration.class) {
			
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// The Gson handed in here lets the adapter delegate nested values such as field
				// descriptors and the graph.
				return new StateTransitionConfigurationTypeAdapter(gson);
			}
		});
	}
	
}
