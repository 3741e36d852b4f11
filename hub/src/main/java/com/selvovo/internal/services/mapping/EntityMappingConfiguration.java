/*
 * Registers a ProcessingProxy over the EntityMappingService interface with two wrapper classes,
 * and exposes the proxy's object as the primary EntityMappingService bean, so injection by that
 * type picks the proxied service.
 */
package com.selvovo.internal.services.mapping;

import com.selvovo.hub.proxy.ProcessingProxy;
import com.selvovo.services.mapping.EntityMappingService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Hide EntityMappingService implementation behind a ProcessingProxy that adds person association tracking and
 * application scope handling.
 */
@Configuration
public class EntityMappingConfiguration {

	@Bean
	public ProcessingProxy<EntityMappingService> proxyMappingService() {
		return new ProcessingProxy<>(EntityMappingService.class,
				PersonAssociationTrackingEntityMappingService.class,
				ApplicationScopeEntityMappingService.class);
	}

	@Bean
	@Primary
	public EntityMappingService mappingService() {
		// Inside a @Configuration class, calling the other @Bean method goes through Spring's
		// interception and returns the same singleton proxy instead of building a new one.
		return proxyMappingService().getObject();

	}
}
