/*
 * Registers the Keycloak adapter config resolver and picks one of two variants by profile. Without
 * cloud-keycloak, the resolver gets true and the optional custom auth server URL; with
 * cloud-keycloak, it gets false and no URL. The two beans require opposite profiles, so exactly
 * one is created whenever this class is active.
 */
package com.selvovo.hub.product.war.keycloak;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.keycloak.adapters.springboot.KeycloakSpringBootConfigResolver;
import org.keycloak.representations.adapters.config.AdapterConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile({ "keycloak", "cloud-keycloak" })
public class KeycloakSpringBootConfigResolverConfiguration {

    private static final String CUSTOM_AUTH_SERVER_PROPERTY = "keycloak.custom.auth-server-url";

    private final Optional<String> authServerUrl;

    public KeycloakSpringBootConfigResolverConfiguration(
            @Value("${" + CUSTOM_AUTH_SERVER_PROPERTY + ":#{null}}") @Nullable String authServerUrl) {
        this.authServerUrl = Optional.ofNullable(authServerUrl);
    }

    @Bean
    @Profile("!cloud-keycloak")
    public KeycloakSpringBootConfigResolver dynamicHostKeycloakConfigResolver(AdapterConfig config) {
        return new KeycloakConfigResolver(config, true, authServerUrl);
    }

    @Bean
    @Profile("cloud-keycloak")
    public KeycloakSpringBootConfigResolver staticHostKeycloakConfigResolver(AdapterConfig config) {
        return new KeycloakConfigResolver(config, false);
    }
}
