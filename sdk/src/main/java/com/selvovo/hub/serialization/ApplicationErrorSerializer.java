package com.selvovo.hub.serialization;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.serialization.Serializer;
import com.selvovo.hub.error.ApplicationError;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Serializes {@link ApplicationError application errors} with the hub's full serialization configuration.
 */
@Component
public class ApplicationErrorSerializer extends Serializer<ApplicationError> {

	private final SerializationConfigurators serializationConfigurators;

	@Inject
	ApplicationErrorSerializer(SerializationConfigurators serializationConfigurators) {
		// Binds this serializer to ApplicationError; the Gson setup comes from configure.
		super(ApplicationError.class);
		this.serializationConfigurators = Preconditions.checkNotNull(serializationConfigurators);
	}

	@Override
	protected void configure(GsonBuilder gsonBuilder) {
		// Uses the same configurators as EntitySerializationService, so errors serialize with the
		// full hub setup.
		serializationConfigurators.configure(gsonBuilder);
	}
}
