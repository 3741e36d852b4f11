/*
 * Resolves the roles of the user behind an HTTP request. getRoles pulls the HTTP client, auth
 * server URL, user id and access token out of the request's Keycloak security context and may
 * first evict the cached roles. It then asks KeycloakRolesRestClient for the server-side composite
 * roles. When that yields nothing, it falls back to the known roles that the request reports for
 * the user. Calls go through the injected client bean, so that bean's cache annotations take
 * effect.
 */
package com.selvovo.hub.product.war.keycloak;

import com.selvovo.hub.auth.KeycloakRoles;
import com.selvovo.hub.auth.UserRoleService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpClient;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for logic related to roles in Tasktop Hub's Keycloak integration.
 */
@Component
@Primary
class KeycloakUserRoleService implements UserRoleService {

    /**
     * Immutable bundle of the values one role lookup needs, built by getRequestData.
     */
    private static class KeycloakRequestData {
        private final HttpClient httpClient;
        private final String host;
        private final String userId;
        private final String tokenType;
        private final String token;

        public HttpClient getHttpClient() {
            return httpClient;
        }

        public String getHost() {
            return host;
        }

        public String getUserId() {
            return userId;
        }

        public String getTokenType() {
            return tokenType;
        }

        public String getToken() {
            return token;
        }

        public KeycloakRequestData(HttpClient httpClient, String host, String userId, String tokenType, String token) {
            this.httpClient = httpClient;
            this.host = host;
            this.userId = userId;
            this.tokenType = tokenType;
            this.token = token;
        }
    }

    private final KeycloakRolesRestClient keycloakRolesRestClient;

    KeycloakUserRoleService(KeycloakRolesRestClient keycloakRolesRestClient) {
        this.keycloakRolesRestClient = keycloakRolesRestClient;
    }

    @Override
    public List<String> getRoles(HttpServletRequest request, boolean clearCache) {
        var requestData = getRequestData(request);
        // Evicting before the fetch forces a fresh server call for this user.
        if (clearCache) {
            keycloakRolesRestClient.clearCache(requestData.getUserId());
        }
        Optional<List<String>> roles = keycloakRolesRestClient.getRoles(requestData.getHttpClient(),
                requestData.getHost(), requestData.getUserId(), requestData.getTokenType(), requestData.getToken());

        // The orElse argument is evaluated before the call, so the fallback list is built on every
        // call, even when the server returned roles.
        return roles.orElse(getFallbackUserRoles(request));
    }

    private KeycloakRequestData getRequestData(HttpServletRequest request) {
        // The casts require a Keycloak-authenticated request: another principal type throws
        // ClassCastException and a missing principal throws NullPointerException.
        KeycloakAuthenticationToken token = (KeycloakAuthenticationToken) request.getUserPrincipal();
        KeycloakPrincipal keycloakPrincipal = (KeycloakPrincipal) token.getPrincipal();
        RefreshableKeycloakSecurityContext context = (RefreshableKeycloakSecurityContext) keycloakPrincipal.getKeycloakSecurityContext();
        KeycloakDeployment deployment = context.getDeployment();
        // The token subject becomes the user id, and so becomes the cache key in the client.
        return new KeycloakRequestData(deployment.getClient(), deployment.getAuthServerBaseUrl(),
                context.getToken().getSubject(), context.getToken().getType(), context.getTokenString());
    }

    private List<String> getFallbackUserRoles(HttpServletRequest request) {
        // Keeps each role from KeycloakRoles.getAll that the servlet request confirms for the
        // user, in that list's order.
        return KeycloakRoles.getAll()
                .stream()
                .filter(request::isUserInRole)
                .collect(Collectors.toList());
    }
}
