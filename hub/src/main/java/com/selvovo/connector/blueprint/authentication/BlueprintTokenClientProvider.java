/*
 * Supplies BlueprintTokenClient instances to the repository client framework under a shared
 * concurrent lifecycle strategy. Each client is created from the repository and the injected REST
 * client factory.
 */
package com.selvovo.connector.blueprint.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycle;
import com.selvovo.artifacts.javatransport.RepositoryClientLifecycleStrategy;
import com.selvovo.artifacts.javatransport.RepositoryClientProvider;
import com.selvovo.artifacts.rest.RestClientFactory;

import javax.inject.Inject;

public class BlueprintTokenClientProvider extends RepositoryClientProvider<BlueprintTokenClient> {

	/**
	 * Constructs a repository provider given an underlying restClientFactory to use.
	 * 
	 * @param restClientFactory
	 */
	@Inject
	public BlueprintTokenClientProvider(RestClientFactory restClientFactory) {
		// The anonymous lifecycle captures restClientFactory, so every client it creates uses the
		// same factory.
		super(RepositoryClientLifecycleStrategy.sharedConcurrent(), new RepositoryClientLifecycle<BlueprintTokenClient>() {

			@Override
			public BlueprintTokenClient create(ArtifactRepository repository, Entity context) {
				return new BlueprintTokenClient(repository, restClientFactory);
			}

			// Nothing to release here, because the client holds only references and a cached
			// token.
			@Override
			public void dispose(BlueprintTokenClient objectToDispose) {
				// do nothing
			}
		});
	}
}
