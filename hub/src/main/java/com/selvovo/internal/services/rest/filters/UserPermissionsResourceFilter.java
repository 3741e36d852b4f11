/*
 * Refuses requests that the USER_PERMISSIONS matcher selects when the current user lacks write
 * permissions. It answers them directly with a 404 whose body is the request URI, and the chain
 * does not run. There is no shouldNotFilter override, so every request reaches doFilterInternal.
 * Write permission is read from the user context that UserContextFilter stores in
 * UserContextService.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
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
 * Filter incoming requests for resources that should not be allowed by users with readonly permissions.
 * 
 */

@Component
@Order(-2147483328)
public class UserPermissionsResourceFilter extends OncePerRequestFilter {

	/**
	 * Unlike the other filters' matchers, a match here marks a request to refuse, not to let
	 * through.
	 */
	private final ContainerRequestMatcher shouldNotAllowMatcher;
	private final UserContextService userContextService;

	@Inject
	UserPermissionsResourceFilter(ContainerRequestMatcherProvider requestMatcherProvider,
			UserContextService userContextService) {
		this.shouldNotAllowMatcher = requestMatcherProvider.matcherFor(HubResourceFilterKind.USER_PERMISSIONS);
		this.userContextService = userContextService;
	}

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain chain) throws ServletException, IOException {

		// The permission check runs before the matcher, so users with write permissions skip the
		// matcher entirely.
		if (!hasWritePermissions() && shouldNotAllowMatcher.matches(request)) {
			checkNotNull(response).setStatus(HttpServletResponse.SC_NOT_FOUND);
			checkNotNull(response).getWriter().write(checkNotNull(request).getRequestURI());
			// Flushing commits the 404 response before returning without calling the chain, so no
			// later filter or resource handles the request.
			checkNotNull(response).flushBuffer();
			return;
		}

		checkNotNull(chain).doFilter(request, response);
	}

	private boolean hasWritePermissions() {
		// A missing user context counts as having write permissions, so requests with no principal
		// are never refused here.
		return Boolean.TRUE.equals(userContextService.getUser().map(UserContext::getUserRoles)
				.map(UserRoles::hasWritePermissions).orElse(true));
	}

}
