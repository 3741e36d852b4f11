/*
 * Declares two resource filter exclusions, one each for the logout and sso endpoints.
 */
package com.selvovo.hub.product.war.keycloak;

import com.selvovo.services.rest.filters.ResourceFilterExclusion;
import com.selvovo.services.rest.filters.ResourceFilterKind;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;

/**
 * Exclusions of the keycloak logout and sso endpoints from all resource filters.
 */
@Configuration
public class KeycloakResourceFilterExclusionConfiguration {
    @Bean
    ResourceFilterExclusion logoutResourceExclusion() {
        // Both exclusions name the ALL filter kind and GET and differ only in path.
        return new ResourceFilterExclusion(ResourceFilterKind.AllResourceFilterKind.ALL, HttpMethod.GET, "/logout");
    }

    @Bean
    ResourceFilterExclusion ssoResourceExclusion() {
        return new ResourceFilterExclusion(ResourceFilterKind.AllResourceFilterKind.ALL, HttpMethod.GET, "/sso");
    }
}
