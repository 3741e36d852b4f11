package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.transaction.ConfigurationTransaction;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;
import com.selvovo.services.rest.filters.ContainerRequestMatcher;
import com.selvovo.services.rest.filters.ContainerRequestMatcherProvider;
import com.selvovo.services.rest.filters.HubResourceFilterKind;

import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.AsyncHandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring Async Handler interceptor that implements our transcational semantics around configuration db state. The
 * transaction is ended in postHandle, or in afterCompletion if postHandle was not reached.
 */

@Component
@Order(1)
public class ConfigurationTransactionIntercepter implements AsyncHandlerInterceptor {

    /**
     * Only state-changing methods may commit. GET and other methods always roll back, even when
     * they succeed.
     */
    private static final Set<String> HTTP_METHODS_ELIGIBLE_FOR_COMMIT = ImmutableSet
            .of(RequestMethod.PUT.name(), RequestMethod.POST.name(), RequestMethod.PATCH.name(),
                    RequestMethod.DELETE.name());

    private final ConfigurationTransactionService transactionService;
    private final DatabaseAvailabilityService availabilityService;
    private final ContainerRequestMatcher passthroughMatcher;

    @Inject
    ConfigurationTransactionIntercepter(ConfigurationTransactionService transactionService,
            DatabaseAvailabilityService availabilityService,
            ContainerRequestMatcherProvider requestMatcherProvider) {
        super();
        this.transactionService = transactionService;
        this.availabilityService = availabilityService;
        this.passthroughMatcher = requestMatcherProvider
                .matcherFor(HubResourceFilterKind.CONFIGURATION_TRANSACTION);
    }

    /**
     * Always returns true, so the request is never blocked here; a transaction is opened only when
     * the request is not matched for passthrough and the database is available.
     */
    @Override
    public boolean preHandle(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable Object handler) throws Exception {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(response);
        if (shouldRunInTransaction(request)) {
            transactionService.beginTransaction();
        }
        return true;
    }

    private boolean shouldRunInTransaction(HttpServletRequest request) {
        return !passthroughMatcher.matches(request) && availabilityService.isAvailable();
    }

    /**
     * A transaction is committed only when the status is 2xx and the method is eligible; otherwise
     * it is rolled back. Once ended, it should no longer be current, so afterCompletion finds
     * nothing left to do.
     */
    @Override
    public void postHandle(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable Object handler, @Nullable ModelAndView modelAndView) throws Exception {
        Preconditions.checkNotNull(request);
        Preconditions.checkNotNull(response);
        Optional<ConfigurationTransaction> currentTransaction = transactionService
                .getCurrentTransaction();
        if (currentTransaction.isPresent()) {
            endCurrentTransaction(request, isCommitResponse(response), currentTransaction);
        }
    }

    /**
     * Commit or rollback the current configuration db transaction where appropriate for the specified request.
     * 
     * @param request
     *            the request that the transaction to be ended was executed in
     * @param shouldCommit
     *            whether the transaction may be committed
     * @param currentTransaction
     *            the Optional that contains the transaction to end
     */
    private void endCurrentTransaction(HttpServletRequest request, boolean shouldCommit,
            Optional<ConfigurationTransaction> currentTransaction) {
        // Starts as false so that if the eligibility check throws, the finally block rolls back
        // and never leaves the transaction open.
        boolean wantCommit = false;
        try {
            wantCommit = shouldCommit && isTransactionEligible(request);
        }
        finally {
            if (wantCommit) {
                currentTransaction.get().commit();
            }
            else {
                currentTransaction.get().rollback();
            }
        }
    }

    /**
     * Commits only when no exception reached here and the method is eligible; the status code is
     * not consulted on this path.
     */
    @Override
    public void afterCompletion(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable Object handler, @Nullable Exception ex) throws Exception {
        // should only be anything left to do here if a request threw exceptions before postHandle was run
        Optional<ConfigurationTransaction> currentTransaction = transactionService
                .getCurrentTransaction();
        if (currentTransaction.isPresent()) {
            endCurrentTransaction(Preconditions.checkNotNull(request), ex == null, currentTransaction);
        }

    }

    /**
     * When async handling starts, the transaction is ended now on this thread, with commit decided
     * by the status at this point.
     */
    @Override
    public void afterConcurrentHandlingStarted(@Nullable HttpServletRequest request,
            @Nullable HttpServletResponse response, @Nullable Object handler) throws Exception {
        postHandle(request, response, handler, null);
    }

    /**
     * Determine whether a transaction executed for the specified {@link HttpServletRequest} may be committed.
     * 
     * @param request
     *            the request to test
     * @return true if the request method allows a commit
     */
    private boolean isTransactionEligible(HttpServletRequest request) {
        return HTTP_METHODS_ELIGIBLE_FOR_COMMIT.contains(request.getMethod());
    }

    /**
     * Determine whether the response code is in the range that designates the success of the corresponding request.
     * 
     * @param response
     *            the response
     * @return true if the response is "ok" to commit
     */
    private boolean isCommitResponse(HttpServletResponse response) {
        // Covers 200 through 299 inclusive; for example, 204 commits and 302 rolls back.
        return response.getStatus() >= 200 && response.getStatus() < 300;
    }
}
