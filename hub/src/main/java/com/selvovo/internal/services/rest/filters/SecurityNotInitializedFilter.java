/*
 * Rejects requests while the security service reports that it is not initialized or not secure, by
 * throwing SecurityNotInitializedException before the rest of the filter chain runs. Spring first
 * asks shouldNotFilter, which skips the check when the database is unavailable or when the request
 * matches the passthrough matcher for the SECURITY_NOT_INITIALIZED kind. Only requests that reach
 * doFilterInternal are checked, and a request that passes the check is handed on unchanged.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.http.error.SecurityNotInitializedException;
import com.selvovo.hub.security.SecurityService;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;
import com.selvovo.services.rest.filters.ContainerRequestMatcher;
import com.selvovo.services.rest.filters.ContainerRequestMatcherProvider;
import com.selvovo.services.rest.filters.HubResourceFilterKind;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(-2147483438)
public class SecurityNotInitializedFilter extends OncePerRequestFilter {

	/**
	 * Requests this matcher accepts are never checked, so they still get through while security is
	 * not set up.
	 */
	private final ContainerRequestMatcher passthroughMatcher;
	private final SecurityService securityService;
	private final DatabaseAvailabilityService availabilityService;

	@Inject
	SecurityNotInitializedFilter(SecurityService securityService, DatabaseAvailabilityService availabilityService,
			ContainerRequestMatcherProvider requestMatcherProvider) {
		this.securityService = checkNotNull(securityService);
		this.availabilityService = checkNotNull(availabilityService);
		this.passthroughMatcher = requestMatcherProvider.matcherFor(HubResourceFilterKind.SECURITY_NOT_INITIALIZED);
	}

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain chain) throws ServletException, IOException {
		// The check runs before the chain, so a rejected request never reaches later filters or
		// the resource.
		failIfUnsecured();
		checkNotNull(chain).doFilter(request, response);
	}

	private void failIfUnsecured() {
		// Both conditions must hold to pass; for example, initialized but not secure still throws.
		if (!securityService.isInitialized() || !securityService.isSecure()) {
			throw new SecurityNotInitializedException();
		}
	}

	@Override
	protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
		// While the database is unavailable every request skips the check, whatever the security
		// state is.
		return !availabilityService.isAvailable() || passthroughMatcher.matches(checkNotNull(request));
	}

}
