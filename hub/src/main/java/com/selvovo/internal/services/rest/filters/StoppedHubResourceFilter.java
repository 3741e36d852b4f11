/*
 * Blocks requests that change state while the platform's lifecycle controller reports that it is
 * not running, by throwing HubStoppedException. GET requests and requests matched by the
 * STOPPED_HUB passthrough matcher skip the filter in shouldNotFilter. For the others,
 * doFilterInternal throws only when the database is available and the hub is stopped. Otherwise
 * the request continues down the chain. Among the filters here its @Order value is the highest, so
 * Spring places it after the user and permission filters.
 */
package com.selvovo.internal.services.rest.filters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.http.error.HubStoppedException;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;
import com.selvovo.services.LifecycleController;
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
 * Filter out requests coming into the rest services if the Hub platform is stopped.
 * 
 */

@Component
@Order(-2147483318)
public class StoppedHubResourceFilter extends OncePerRequestFilter {

	/**
	 * Requests this matcher accepts pass even when the hub is stopped.
	 */
	private final ContainerRequestMatcher passthroughMatcher;
	final LifecycleController lifecycleController;
	private final DatabaseAvailabilityService availabilityService;

	@Inject
	StoppedHubResourceFilter(LifecycleController lifecycleController, DatabaseAvailabilityService availabilityService,
			ContainerRequestMatcherProvider requestMatcherProvider) {
		this.lifecycleController = checkNotNull(lifecycleController);
		this.availabilityService = checkNotNull(availabilityService);
		this.passthroughMatcher = checkNotNull(requestMatcherProvider).matcherFor(HubResourceFilterKind.STOPPED_HUB);

	}

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain chain) throws ServletException, IOException {
		// With the database unavailable a stopped hub does not block anything; for example, a POST
		// while stopped but with no database passes on.
		if (availabilityService.isAvailable() && !lifecycleController.isRunning()) {
			throw new HubStoppedException();
		}
		checkNotNull(chain).doFilter(request, response);
	}

	@Override
	protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
		String method = checkNotNull(request).getMethod();
		// Only the exact string "GET" is exempt; HEAD, POST and the other methods are still
		// checked unless the matcher accepts them.
		return "GET".equals(method) || passthroughMatcher.matches(request);
	}

}
