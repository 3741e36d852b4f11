/*
 * Registers Gson serialization for KeyValueStore through a type adapter factory bound to
 * KeyValueStore.class. Its adapter is a KeyValueStoreTypeAdapter that shares this instance's
 * StringEncryptorProvider and receives the Gson being built, which it passes on to its JSON map
 * reader and writer.
 */
package com.selvovo.internal.hub.scripting.keyvaluestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.scripting.keyvaluestore.KeyValueStore;
import com.selvovo.hub.security.StringEncryptorProvider;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Encrypts and decrypts confidential properties when KeyValueStore entities are serialized.
 * 
 */
@Component
public class KeyValueStoreSerializationConfigurator implements SerializationConfigurator {
	private final StringEncryptorProvider encryptorProvider;

	/**
	 * Constructor
	 * 
	 * @param encryptorProvider
	 *            encryption provider.
	 */
	@Inject
	public KeyValueStoreSerializationConfigurator(StringEncryptorProvider encryptorProvider) {
		this.encryptorProvider = encryptorProvider;
	}

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(KeyValueStore.class) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				// A new adapter is created each time the factory asks for one, and
				// encryptorProvider is captured from the enclosing instance.
				return new KeyValueStoreTypeAdapter(gson, encryptorProvider);
			}
		});
	}
}
