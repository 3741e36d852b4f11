/*
 * Application-scoped cache bean, refreshed on application restart, using the shared loading logic;
 * the invalidator depends on it directly and clears it on every invalidation.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@ApplicationScope
@RefreshOnApplicationRestart
public class ApplicationServicesExemplarArtifactCache extends AbstractExemplarArtifactCache {

	@Inject
	public ApplicationServicesExemplarArtifactCache(ExemplarArtifactLoaderFactory loaderFactory) {
		super(loaderFactory);
	}

}
