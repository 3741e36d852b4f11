package com.selvovo.hub.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.hub.context.HubContext;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Serializes {@link HubContext hub contexts} with the hub's full serialization configuration.
 */
@Component
public class HubContextSerializer extends Serializer<HubContext> {

	private final SerializationConfigurators serializationConfigurators;

	@Inject
	HubContextSerializer(SerializationConfigurators serializationConfigurators) {
		// Binds this serializer to HubContext; the Gson setup comes from configure.
		super(HubContext.class);
		this.serializationConfigurators = Preconditions.checkNotNull(serializationConfigurators);
	}

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		// The same configurators as the other hub serializers, so contexts get the full setup.
		serializationConfigurators.configure(gsonBuilder);
	}
}
