/*
 * Registers a Gson type adapter factory that routes AuthenticationSettings through
 * AuthenticationSettingsTypeAdapter, handing the adapter the Gson being built and the encryptor
 * provider so secret fields are encrypted when persisted.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.security.StringEncryptorProvider;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Responsible for serializing secret fields as encrypted when persisting {@link AuthenticationSettings}.
 */
@Component
class AuthenticationSettingsSerializationConfigurator implements SerializationConfigurator {

	private final StringEncryptorProvider encryptorProvider;

	@Inject
	public AuthenticationSettingsSerializationConfigurator(StringEncryptorProvider encryptorProvider) {
		this.encryptorProvider = checkNotNull(encryptorProvider);
	}

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		// The factory matches AuthenticationSettings and creates an adapter for each Gson instance
		// given to createTypeAdapter.
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(AuthenticationSettings.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new AuthenticationSettingsTypeAdapter(gson, encryptorProvider);
			}
		});

	}

	@Override
	public int getPriority() {
		// Uses the same lowest int priority as the repository configurator; ordering among
		// configurators depends on how the caller sorts priorities.
		return Integer.MIN_VALUE;
	}

}
