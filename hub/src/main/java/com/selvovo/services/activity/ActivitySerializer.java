/*
 * A Spring-managed Gson serializer for Activity records. It combines the shared serialization
 * settings with an artifact-handle adapter, built from the connector registry, and an ISO-8601
 * adapter for Instant values.
 */
package com.selvovo.services.activity;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.artifacts.serialization.spi.TypeAdapterFactories;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.serialization.InstantIso8601TypeAdapter;
import com.selvovo.hub.serialization.SerializationConfigurators;

import java.time.Instant;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Serialization configuration for {@link Activity}.
 * 
 */
@Component
public class ActivitySerializer extends Serializer<Activity> {
	private final ConnectorRegistry connectorRegistry;
	private final SerializationConfigurators serializationConfigurators;

	@Inject
	ActivitySerializer(ConnectorRegistry connectorRegistry, SerializationConfigurators serializationConfigurators) {
		super(Activity.class);
		// checkNotNull makes a missing dependency fail with NullPointerException at construction,
		// not later during serialization.
		this.connectorRegistry = Preconditions.checkNotNull(connectorRegistry);
		this.serializationConfigurators = Preconditions.checkNotNull(serializationConfigurators);
	}

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		// Shared configurators run first. Gson gives later-registered adapters precedence, so the
		// two registered below win over any adapter for the same types set here.
		serializationConfigurators.configure(gsonBuilder);

		gsonBuilder.registerTypeAdapterFactory(
				TypeAdapterFactories.artifactHandleFactory(connectorRegistry));
		gsonBuilder.registerTypeAdapter(Instant.class, new InstantIso8601TypeAdapter());
	}

}
