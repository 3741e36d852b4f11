/*
 * Rejects users who lack full access by throwing UnauthorizedUserException, unless the
 * troubleshooting-user license feature is active. Requests matched by the UNAUTHORIZED_USER
 * matcher skip the filter in shouldNotFilter. For the rest, access is allowed if the license check
 * passes, or if the request has no principal, or if the user context held by UserContextService
 * has the full-access role. It reads the context that UserContextFilter sets. That filter's lower
 * @Order value makes Spring place it earlier, so the context is in place before this check runs.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.http.error.UnauthorizedUserException;
import com.selvovo.hub.license.LicensePermissionsFeatures;
import com.selvovo.hub.license.LicensedFeatureService;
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

/**
 * A filter that rejects users without full access, unless the troubleshooting user is licensed.
 * 
 */

@Component
@Order(-2147483348)
public class UnauthorizedUserFilter extends OncePerRequestFilter {

	/**
	 * Requests this matcher accepts bypass the access check entirely.
	 */
	private final ContainerRequestMatcher shouldAllowMatcher;
	private final LicensedFeatureService licensedFeatureService;
	private final DatabaseAvailabilityService databaseAvailabilityService;
	private final UserContextService userContextService;

	@Inject
	UnauthorizedUserFilter(ContainerRequestMatcherProvider requestMatcherProvider,
			LicensedFeatureService licensedFeatureService, DatabaseAvailabilityService databaseAvailabilityService,
			UserContextService userContextService) {
		this.shouldAllowMatcher = requestMatcherProvider.matcherFor(HubResourceFilterKind.UNAUTHORIZED_USER);
		this.licensedFeatureService = checkNotNull(licensedFeatureService);
		this.databaseAvailabilityService = checkNotNull(databaseAvailabilityService);
		this.userContextService = userContextService;

	}

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain chain) throws ServletException, IOException {

		// The license is checked first, so a licensed troubleshooting user lets every request
		// through without any role lookup.
		if (!isTroubleshootingUserLicensed() && !isFullAccessUser(request)) {
			throw new UnauthorizedUserException("The current user does not have access to the application.");
		}

		checkNotNull(chain).doFilter(request, response);
	}

	@Override
	protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
		return shouldAllowMatcher.matches(request);
	}

	private boolean isFullAccessUser(@Nullable HttpServletRequest request) {
		checkNotNull(request);
		// No principal means user management is off, so the request is treated as full access.
		if (!isUserManagementEnabled(request)) {
			// If there is no authenticated user, assume full access.
			return true;
		}
		// A principal with no user context, or roles without the full-access role, gives false and
		// the request is rejected unless the license check passed.
		return Boolean.TRUE.equals(userContextService.getUser().map(UserContext::getUserRoles)
				.map(UserRoles::hasFullAccessUserRole).orElse(false));
	}

	private boolean isUserManagementEnabled(HttpServletRequest request) {
		return request.getUserPrincipal() != null;
	}

	private boolean isTroubleshootingUserLicensed() {
		// With the database unavailable the license service is not consulted at all, so access
		// depends only on the user's role.
		if (!databaseAvailabilityService.isAvailable()) {
			return false;
		}
		boolean isLicensed = false;
		try {
			// Any exception from the lookup counts as unlicensed, so a failure here falls back to
			// the role check instead of failing the request.
			isLicensed = licensedFeatureService.isLicensed(LicensePermissionsFeatures.TROUBLESHOOTING_USER);
		} catch (Exception e) {
			isLicensed = false; // Suppress any failures grabbing license info.
		}
		return isLicensed;
	}

}
