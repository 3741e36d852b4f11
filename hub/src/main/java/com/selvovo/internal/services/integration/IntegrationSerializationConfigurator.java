/*
 * Registers Gson type adapter factories for four kinds of integration values. Integration styles
 * are written as their ids and resolved against the injected set of styles, and field descriptors
 * use the shared mapping factory. Artifact filter predicates get an adapter that receives both the
 * Gson instance and its own factory. Behaviour overrides are converted through the override
 * service. Each adapter is built inside its factory's createTypeAdapter from the Gson instance
 * passed in, so registering these factories is the only call the builder needs.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationBehaviourOverrideService;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.mapping.serialization.MappingTypeAdapterFactories;
import com.selvovo.hub.serialization.SerializationConfigurator;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationSerializationConfigurator implements SerializationConfigurator {
	private final Set<IntegrationStyle> integrationStyles;
	private final IntegrationBehaviourOverrideService integrationBehaviourOverrideService;

	@Inject
	public IntegrationSerializationConfigurator(Set<IntegrationStyle> integrationStyles,
			IntegrationBehaviourOverrideService integrationBehaviourOverrideService) {
		// Copied into an immutable set, so later changes to the injected set do not change the
		// styles the style adapter can resolve.
		this.integrationStyles = ImmutableSet.copyOf(integrationStyles);
		this.integrationBehaviourOverrideService = integrationBehaviourOverrideService;
	}

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		// Each anonymous factory is bound to one class, and its adapter is created with the Gson
		// instance passed to createTypeAdapter.
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(IntegrationStyle.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new IntegrationStyleTypeAdapter(integrationStyles);
			}
		});

		gsonBuilder.registerTypeAdapterFactory(MappingTypeAdapterFactories.fieldDescriptorTypeAdapterFactory());

		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ArtifactFilterPredicate.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// Besides Gson, the adapter receives this factory instance itself.
				return new ArtifactFilterPredicateTypeAdapter(gson, this);
			}
		});
		
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(IntegrationBehaviourOverride.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                // The override adapter needs no Gson; it only uses the override service captured
                // from the constructor.
                return new IntegrationBehaviourOverrideTypeAdapter(integrationBehaviourOverrideService);
            }
        });
		

	}

}
