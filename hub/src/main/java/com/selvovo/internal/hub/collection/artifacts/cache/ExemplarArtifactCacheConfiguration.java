/*
 * Wraps the processing and application cache classes in one ProcessingProxy and publishes the
 * object it yields as the primary ExemplarArtifactCache, so injection by that type receives the
 * proxied object.
 */
package com.selvovo.internal.hub.collection.artifacts.cache;

import com.selvovo.hub.proxy.ProcessingProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ExemplarArtifactCacheConfiguration {

	@Bean
	public ProcessingProxy<ExemplarArtifactCache> proxyAbstractExemplarArtifactCache() {
		return new ProcessingProxy<>(ExemplarArtifactCache.class, ProcessingServicesExemplarArtifactCache.class,
				ApplicationServicesExemplarArtifactCache.class);
	}

	@Bean
	@Primary
	public ExemplarArtifactCache exemplarArtifactCache() {
		return proxyAbstractExemplarArtifactCache().getObject();
	}
}
