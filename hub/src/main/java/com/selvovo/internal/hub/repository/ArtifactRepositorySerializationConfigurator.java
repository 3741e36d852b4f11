/*
 * Registers Gson type adapter factories so that ArtifactRepository values are handled by
 * ArtifactRepositoryTypeAdapter and ArtifactRepositoryFile values by
 * ArtifactRepositoryFileTypeAdapter. The repository adapter is given the connector discovery
 * service and encryptor provider held here, which it uses to resolve connectors by kind and to
 * encrypt or decrypt secret attributes.
 */
package com.selvovo.internal.hub.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.hub.repository.ArtifactRepositoryFile;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.security.StringEncryptorProvider;
import com.selvovo.hub.serialization.SerializationConfigurator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactRepositorySerializationConfigurator implements SerializationConfigurator {

	private final ConnectorDiscoveryService connectorDiscoveryService;
	private final StringEncryptorProvider encryptorProvider;

	@Inject
	public ArtifactRepositorySerializationConfigurator(ConnectorDiscoveryService connectorDiscoveryService,
													   StringEncryptorProvider encryptorProvider) {
		this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
		this.encryptorProvider = checkNotNull(encryptorProvider);
	}

	@Override
	public void configure(GsonBuilder gsonBuilder) {
		// Each factory builds its adapter from the Gson instance it is given, so the adapter can
		// hand nested values back to that same configured Gson.
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ArtifactRepository.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new ArtifactRepositoryTypeAdapter(gson, connectorDiscoveryService, encryptorProvider);
			}
		});

		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ArtifactRepositoryFile.class) {
			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return new ArtifactRepositoryFileTypeAdapter(gson);
			}
		});
	}

	@Override
	public int getPriority() {
		// Returns the lowest possible int priority; how that value orders this configurator among
		// others is decided by the code that reads priorities.
		return Integer.MIN_VALUE;
	}
}
