/*
 * Rejects requests while the hub has not finished initializing. Requests matched by the
 * INITIALIZATION_IN_PROGRESS matcher skip this filter through shouldNotFilter. For every other
 * request, doFilterInternal throws HubInitializationInProgressException when the state is anything
 * other than INITIALIZED and the database is available; otherwise it continues the chain. Its
 * order offset of 220 places it after CacheFilter and RetryResourceFilter and before the license
 * filter.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.HubInitializationState;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;
import com.selvovo.services.exceptions.HubInitializationInProgressException;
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
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 220)
public class HubInitializationFilter extends OncePerRequestFilter {

    private final ContainerRequestMatcher passthroughMatcher;
    private final HubInitializationState hubInitializationState;
    private final DatabaseAvailabilityService databaseAvailabilityService;

    @Inject
    HubInitializationFilter(ContainerRequestMatcherProvider requestMatcherProvider,
            HubInitializationState hubInitializationState, DatabaseAvailabilityService databaseAvailabilityService) {
        super();
        // The matcher names the requests that must stay reachable while initialization is still
        // under way.
        this.passthroughMatcher = requestMatcherProvider
                .matcherFor(HubResourceFilterKind.INITIALIZATION_IN_PROGRESS);
        this.hubInitializationState = hubInitializationState;
        this.databaseAvailabilityService = databaseAvailabilityService;
    }

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain chain) throws ServletException, IOException {
        // Throwing here leaves the chain unfinished, so no later filter or handler runs for this
        // request.
        if (requiresUpgrade()) {
            throw new HubInitializationInProgressException();
        }
        Preconditions.checkNotNull(chain).doFilter(request, response);
    }

    /**
     * When the database is unavailable this yields false and the request proceeds, so a database
     * outage is not reported as initialization in progress.
     */
    private boolean requiresUpgrade() {
        return hubInitializationState.getState() != HubInitializationState.State.INITIALIZED
                && databaseAvailabilityService.isAvailable();
    }

    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
        return passthroughMatcher.matches(request);
    }

}
