/*
 * Fetches a user's effective realm roles from the Keycloak admin REST API and caches them per user
 * id. getRoles fills in the composite role-mapping URL and an Authorization header, then runs a
 * GET on the caller's HttpClient. It parses the JSON array into role names and returns them in an
 * Optional, and any failure yields an empty Optional. clearCache evicts one user's entry, so the
 * next getRoles call for that user reaches the server again.
 */
package com.selvovo.hub.product.war.keycloak;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for the client side communication with Keycloak on roles.
 */
@Component
@CacheConfig(cacheNames = "keycloakRoles")
class KeycloakRolesRestClient {

    /**
     * Gson fills only the name field of each JSON array element and ignores any other properties
     * in the response.
     */
    private static class KeycloakRestClientResponse {
        private final String name;

        public String getName() {
            return name;
        }

        public KeycloakRestClientResponse(String name) {
            this.name = name;
        }
    }

    private final Logger logger = LoggerFactory.getLogger(KeycloakRolesRestClient.class);

    /**
     * {0} is the server base URL and {1} the user id, so host h and user u1 give
     * h/admin/realms/Tasktop/users/u1/role-mappings/realm/composite.
     */
    protected static final String KEYCLOAK_ROLES_ENDPOINT = "{0}/admin/realms/Tasktop/users/{1}/role-mappings/realm/composite";
    private static final String AUTHORIZATION_HEADER = "{0} {1}";

    private final Gson gson;

    KeycloakRolesRestClient(Gson gson) {
        this.gson = gson;
    }

    /**
     * The cache key is the user id alone, so a later call for the same user returns the stored
     * result even when the host, client or token differ.
     */
    @Cacheable(key = "#userId")
    public Optional<List<String>> getRoles(HttpClient httpClient, String host, String userId, String tokenType,
            String token) {
        Optional<List<String>> roles;
        try {
            var httpGet = new HttpGet(MessageFormat.format(KEYCLOAK_ROLES_ENDPOINT, host, userId));
            httpGet.addHeader(HttpHeaders.AUTHORIZATION, MessageFormat.format(AUTHORIZATION_HEADER, tokenType, token));
            var entity = httpClient.execute(httpGet).getEntity();
            if (entity != null) {
                // The anonymous TypeToken subclass carries the generic List type so Gson knows the
                // element class; a body that is not a JSON array throws and ends in the catch
                // below.
                List<KeycloakRestClientResponse> response = gson.fromJson(EntityUtils.toString(entity),
                        new TypeToken<List<KeycloakRestClientResponse>>() {
                        }.getType());
                roles = Optional.of(response.stream().map(KeycloakRestClientResponse::getName).collect(Collectors.toList()));
            } else {
                roles = Optional.empty();
            }
        } catch (Exception e) {
            logger.trace("Unable to retrieve Keycloak roles for user {}: {}", userId, e.getMessage());
            roles = Optional.empty();
        }
        return roles;
    }

    // Eviction of the user's cached roles is done by the annotation.
    @CacheEvict(key = "#userId")
    public void clearCache(String userId) {
    }
}
