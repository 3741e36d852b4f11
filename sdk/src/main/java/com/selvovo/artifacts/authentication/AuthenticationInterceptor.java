package com.selvovo.artifacts.authentication;

/**
 * Adds an authenticator's credentials to the requests a connector makes; each transport defines what an interceptor
 * of its own does.
 */
public interface AuthenticationInterceptor {
}
