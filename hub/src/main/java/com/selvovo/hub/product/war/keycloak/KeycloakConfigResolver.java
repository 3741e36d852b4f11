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
 * from the incoming request and its forwarded headers.
 */
public class KeycloakConfigResolver extends KeycloakSpringBootConfigResolver {
    private final Logger logger = LoggerFactory.getLogger(KeycloakConfigResolver.class);

    private final AdapterConfig baseAdapterConfig;
    private final boolean dynamicHost;
    private final Optional<String> authServerUrl;

    /**
     * Stays null while the deployment depends on each request's headers.
     */
    @Nullable
    private KeycloakDeployment keycloakDeployment;

    /**
     * compareAndSet lets exactly one call, across all threads, see true.
     */
    private final AtomicBoolean isInitialInvocation = new AtomicBoolean(true);

    /**
     * With no configured auth server URL, a dynamic host is derived from each request.
     */
    public KeycloakConfigResolver(AdapterConfig adapterConfig, boolean dynamicHost) {
        this(adapterConfig, dynamicHost, Optional.empty());
    }

    public KeycloakConfigResolver(AdapterConfig baseAdapterConfig, boolean dynamicHost,
            Optional<String> authServerUrl) {
        this.baseAdapterConfig = baseAdapterConfig;
        this.dynamicHost = dynamicHost;
        this.authServerUrl = authServerUrl;
    }

    /**
     * Builds a fresh deployment on each call until one is cached. A dynamic host with no
     * configured URL never caches, so every request rebuilds from its own URI and headers.
     */
    @Override
    public KeycloakDeployment resolve(Request request) {
        // return cached deployment if it exists
        if (keycloakDeployment != null) {
            return keycloakDeployment;
        }

        // build deployment and if there is a dynamic host flag, then resolve it
        KeycloakDeployment newDeployment = KeycloakDeploymentBuilder.build(baseAdapterConfig);

        if (dynamicHost) {
            // Replaces the auth server base URL that the builder took from baseAdapterConfig.
            resolveDeploymentDynamically(newDeployment, request);
        } else {
            logger.info("Setting auth server url based on static host {}", baseAdapterConfig.getAuthServerUrl());
        }

        // The result cannot vary between requests when the host is static or the URL is fixed by
        // property.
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

        // A separate config carries only the URL, because setAuthServerBaseUrl reads it from an
        // AdapterConfig.
        AdapterConfig adapterConfig = new AdapterConfig();
        adapterConfig.setAuthServerUrl(serverUrl);

        newDeployment.setAuthServerBaseUrl(adapterConfig);
    }

    private String getAuthServerUrlFromRequest(Request request) {
        // get the http headers and request uri
        String requestUri = request.getURI();
        String forwardedProto = request.getHeader("X-Forwarded-Proto");
        String forwardedHost = request.getHeader("X-Forwarded-Host");
        String forwardedPort = request.getHeader("X-Forwarded-Port");

        // Only log the http headers on the first invocation
        if (isInitialInvocation()) {
            logger.info(
                    "Setting auth server url based on incoming request to {} with headers X-Forwarded-Proto = {}, X-Forwarded-Host = {}, X-Forwarded-Port = {}",
                    requestUri, forwardedProto, forwardedHost, forwardedPort);
        }

        // Parse the request uri so we can use it as a fallback if the headers aren't set
        UriComponents requestComponents = UriComponentsBuilder.fromUriString(requestUri)
                .build();

        // Manually build the uri such that we can default each component to the request uri's components if the
        // headers are non existent
        String uriString = UriComponentsBuilder.newInstance()
                // Scheme
                .scheme(Optional.ofNullable(forwardedProto)
                        .orElse(requestComponents.getScheme()))
                // Host
                .host(Optional.ofNullable(forwardedHost)
                        .orElse(requestComponents.getHost()))
                // Port
                .port(determinePort(forwardedPort, requestComponents))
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

    /**
     * -1 means the request URI had no port, so null is passed and the built URL omits the port.
     */
    private String determinePort(String forwardedPort, UriComponents requestComponents) {

        return Optional.ofNullable(forwardedPort)
                .orElse(portNotSet(requestComponents)
                        ? null
                        : Integer.toString(requestComponents.getPort()));
    }

    private boolean portNotSet(UriComponents requestComponents) {
        return requestComponents.getPort() == -1;
    }

}
