/*
 * Processing-scoped cache bean, refreshed on processing restart, that registers with the
 * invalidator while being constructed, so invalidating a partition also clears this instance.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@ProcessingScope
@RefreshOnProcessingRestart
public class ProcessingServicesExemplarArtifactCache extends AbstractExemplarArtifactCache {

	@Inject
	public ProcessingServicesExemplarArtifactCache(ExemplarArtifactLoaderFactory loaderFactory,
			ExemplarArtifactCacheInvalidator cacheInvalidator) {
		super(loaderFactory);
		cacheInvalidator.registerProcesingServicesCache(this);
	}

}
