/*
 * Re-runs the rest of the filter chain for GET requests under /api/ when ThrowablePredicates finds
 * an AuthenticationStateExpiredException or DatabaseDeadlockException as a cause of the failure.
 * shouldNotFilter limits the filter to those requests. doFilterInternal loops over chain.doFilter,
 * counting retries, and rethrows once the budget is spent or the failure is of another kind. Its
 * early order offset of 140 places it outside later filters such as HubInitializationFilter, so
 * their failures pass through this retry check too.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.hub.exceptions.DatabaseDeadlockException;
import com.selvovo.hub.exceptions.ThrowablePredicates;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Simply retries GET requests to the API when an expired authentication state or a database deadlock is encountered.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 140)
public class RetryResourceFilter extends OncePerRequestFilter {
    private static final Logger log = LoggerFactory.getLogger(RetryResourceFilter.class);

    /**
     * Counts retries after the first attempt, so a request runs at most four times: one attempt
     * plus three retries. On the fourth failure, 3 < 3 is false and the exception is rethrown.
     */
    private static final int MAXIMUM_RETRIES = 3;

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain chain) throws ServletException, IOException {
        int numberOfRetries = 0;
        boolean shouldRetryRequest = true;
        while (shouldRetryRequest) {
            try {
                Preconditions.checkNotNull(chain).doFilter(request, response);
                shouldRetryRequest = false;
            } catch (Throwable e) {
                if (isRetryableException(e) && numberOfRetries < MAXIMUM_RETRIES) {
                    ++numberOfRetries;
                    shouldRetryRequest = true;
                    log.trace("Retrying", e);
                } else {
                    throw e;
                }
            }
        }
    }

    private boolean isRetryableException(Throwable e) {
        return ThrowablePredicates.hasCauseInstanceOfAnyOf(AuthenticationStateExpiredException.class,
                DatabaseDeadlockException.class).test(e);
    }

    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
        String path = Preconditions.checkNotNull(request).getServletPath();
        // The filter applies only when the method is GET and the servlet path starts with /api/.
        // Every other request, including non-GET API calls, passes through without retries.
        return !isHttpMethodEligible(Preconditions.checkNotNull(request)) || !path.startsWith("/api/");
    }

    private boolean isHttpMethodEligible(HttpServletRequest request) {
        return HttpMethod.GET.matches(request.getMethod());
    }
}
