/*
 * Declares the keycloakRoles cache, whose entries expire sixty minutes after being written.
 */
package com.selvovo.hub.product.war.keycloak;

import com.selvovo.hub.cache.HubCacheConfig;

import java.time.Duration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KeycloakRolesCacheConfiguration {
    public static final String CACHE_NAME = "keycloakRoles";

    @Bean
    public HubCacheConfig keycloakRolesCache() {
        // Expiry counts from the write, so frequent reads do not keep an entry alive past the
        // hour.
        return HubCacheConfig.builder().cacheName(CACHE_NAME).expirationAfterWrite(Duration.ofMinutes(60)).build();
    }
}
