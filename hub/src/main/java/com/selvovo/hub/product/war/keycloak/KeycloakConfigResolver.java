package com.selvovo.hub.product.war.keycloak;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jdt.annotation.Nullable;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.spi.HttpFacade.Request;
import org.keycloak.adapters.springboot.KeycloakSpringBootConfigResolver;
import org.keycloak.representations.adapters.config.AdapterConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Resolves the keycloak deployment, optionally determining the auth server url at run time from a configured url or
 * from the incoming request's url, in which the server applies forwarded headers only from the proxies it trusts.
 */
public class KeycloakConfigResolver extends KeycloakSpringBootConfigResolver {
    private final Logger logger = LoggerFactory.getLogger(KeycloakConfigResolver.class);

    private final AdapterConfig baseAdapterConfig;
    private final boolean dynamicHost;
    private final Optional<String> authServerUrl;

    @Nullable
    private KeycloakDeployment keycloakDeployment;

    private final AtomicBoolean isInitialInvocation = new AtomicBoolean(true);

    public KeycloakConfigResolver(AdapterConfig adapterConfig, boolean dynamicHost) {
        this(adapterConfig, dynamicHost, Optional.empty());
    }

    public KeycloakConfigResolver(AdapterConfig baseAdapterConfig, boolean dynamicHost,
            Optional<String> authServerUrl) {
        this.baseAdapterConfig = baseAdapterConfig;
        this.dynamicHost = dynamicHost;
        this.authServerUrl = authServerUrl;
    }

    @Override
    public KeycloakDeployment resolve(Request request) {
        // return cached deployment if it exists
        if (keycloakDeployment != null) {
            return keycloakDeployment;
        }

        // build deployment and if there is a dynamic host flag, then resolve it
        KeycloakDeployment newDeployment = KeycloakDeploymentBuilder.build(baseAdapterConfig);

        if (dynamicHost) {
            resolveDeploymentDynamically(newDeployment, request);
        } else {
            logger.info("Setting auth server url based on static host {}", baseAdapterConfig.getAuthServerUrl());
        }

        if (cacheDeploymentEnvironment()) {
            keycloakDeployment = newDeployment;
        }

        return newDeployment;
    }

    private boolean cacheDeploymentEnvironment() {
        // If host is not dynamic or auth server url has been set, then the resolved deployment can be safely cached as
        // it will never change
        return !dynamicHost || authServerUrl.isPresent();
    }

    private void resolveDeploymentDynamically(KeycloakDeployment newDeployment, Request request) {
        String serverUrl = null;

        // If auth server is set, then use it to build config, otherwise use request headers and uri
        if (authServerUrl.isPresent()) {
            logger.info("Setting auth server url based on property {}", authServerUrl.get());
            serverUrl = authServerUrl.get();
        } else {
            serverUrl = getAuthServerUrlFromRequest(request);
        }

        AdapterConfig adapterConfig = new AdapterConfig();
        adapterConfig.setAuthServerUrl(serverUrl);

        newDeployment.setAuthServerBaseUrl(adapterConfig);
    }

    private String getAuthServerUrlFromRequest(Request request) {
        // get the request uri; a client's own forwarded headers are not taken as the auth server's address
        String requestUri = request.getURI();

        // Only log the request uri on the first invocation
        if (isInitialInvocation()) {
            logger.info("Setting auth server url based on incoming request to {}", requestUri);
        }

        // Parse the request uri so we can take its components
        UriComponents requestComponents = UriComponentsBuilder.fromUriString(requestUri)
                .build();

        // Manually build the uri from the request uri's components
        String uriString = UriComponentsBuilder.newInstance()
                // Scheme
                .scheme(requestComponents.getScheme())
                // Host
                .host(requestComponents.getHost())
                // Port
                .port(requestComponents.getPort())
                // Hardcoded path
                .path("/auth")
                // Build to UriComponents
                .build()
                // Output UriComponents as URI string
                .toUriString();

        return uriString;
    }

    private boolean isInitialInvocation() {
        return isInitialInvocation.compareAndSet(true, false);
    }

}
