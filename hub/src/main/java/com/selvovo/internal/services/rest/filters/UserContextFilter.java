/*
 * Builds a user context from the request principal for each /api/ request and stores it in
 * UserContextService for the duration of the chain. The roles come from UserRoleService and are
 * wrapped in UserRoles. Requests outside /api/ are skipped and get no context. The context is
 * cleared in a finally block, even when a later filter or the resource throws. Its @Order value is
 * the lowest of these filters, so Spring places it first, and the other filters that read the user
 * see the context it set.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoleService;
import com.selvovo.hub.auth.UserRoles;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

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
 * Filter that initializes the user context from the principal of each API {@link HttpServletRequest} and clears it
 * once the request has been handled.
 */
@Component
@Order(-2147483548)
public class UserContextFilter extends OncePerRequestFilter {

	private final UserContextService userContextService;
	private final UserRoleService userRoleService;
	/**
	 * Matched as a prefix of the servlet path; requests under it make getRoles ask for fresh roles
	 * with the cache cleared.
	 */
	protected static final String USER_MANAGEMENT_DETAILS_ENDPOINT = "/api/user-management" + "/details";

	@Inject
	UserContextFilter(UserContextService userContextService, UserRoleService userRoleService) {
		this.userContextService = checkNotNull(userContextService);
		this.userRoleService = userRoleService;
	}

	private Optional<UserContext> createUserContext(HttpServletRequest httpRequest) {
		// Without a principal the result is empty and UserRoleService is never called.
		return Optional.ofNullable(httpRequest.getUserPrincipal())
				.map(principal -> new UserContext(principal, UserRoles.create(getRoles(httpRequest))));
	}

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain filterChain) throws ServletException, IOException {
		HttpServletRequest httpRequest = checkNotNull(request);

		// The context must be set before the chain runs, since later filters read it through
		// UserContextService.
		userContextService.setUser(createUserContext(httpRequest));
		try {
			checkNotNull(filterChain).doFilter(httpRequest, response);
		} finally {
			// Runs even if the chain throws, so this request's user is not left in the service
			// after it ends.
			userContextService.setUser(Optional.empty());
		}
	}

	@Override
	protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
		// Uses the servlet path with a trailing slash, so "/api" alone or "/apis/x" is skipped.
		return !checkNotNull(request).getServletPath().startsWith("/api/");
	}

	private List<String> getRoles(HttpServletRequest request) {
		// startsWith means "/api/user-management/details/extra" also clears the cache.
		boolean clearCache = checkNotNull(request).getServletPath().startsWith(USER_MANAGEMENT_DETAILS_ENDPOINT);
		return userRoleService.getRoles(request, clearCache);
	}

}
