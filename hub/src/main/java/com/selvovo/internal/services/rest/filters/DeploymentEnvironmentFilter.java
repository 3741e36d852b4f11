package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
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

/**
 * In a hosted environment, requests matched by the hosted-environment matcher get a 404 whose body
 * is the request URI; all other requests pass straight through.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 310)
public class DeploymentEnvironmentFilter extends OncePerRequestFilter {

    private final ContainerRequestMatcher filterMatcher;
    private final DeploymentEnvironmentService deploymentEnvironmentService;

    @Inject
    DeploymentEnvironmentFilter(DeploymentEnvironmentService deploymentEnvironmentService,
            ContainerRequestMatcherProvider requestMatcherProvider) {
        super();

        this.deploymentEnvironmentService = Preconditions.checkNotNull(deploymentEnvironmentService);
        this.filterMatcher = requestMatcherProvider
                .specificMatcherFor(HubResourceFilterKind.HOSTED_DEPLOYMENT_ENVIRONMENT);
    }

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain chain) throws ServletException, IOException {
        // Once shouldNotFilter has let a request through, this point is reached only for requests
        // on the blocked list, so the environment check alone decides between 404 and passing on.
        if (isHostedEnvironment()) {
            Preconditions.checkNotNull(response).setStatus(404);
            Preconditions.checkNotNull(response).getWriter()
                    .write(Preconditions.checkNotNull(request).getRequestURI());
            // Flushing commits the response so later components cannot change the status. The
            // chain is not invoked after this.
            Preconditions.checkNotNull(response).flushBuffer();
            return;
        }

        Preconditions.checkNotNull(chain).doFilter(request, response);
    }

    /**
     * Skipping the filter for allowed requests means the environment is checked only for blocked
     * ones.
     */
    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) {
        return isRequestAllowedOnHostedEnvironments(Preconditions.checkNotNull(request));
    }

    /**
     * Determine whether the specified request matches the defined blacklist of requests that are not supported in a
     * hosted environment. This method use a pass-match filter mechanic; requests that pass the matcher (in this case,
     * requests that do not match the "filterResources") are allowed and requests that do not pass result in a 404. So
     * the logic has to be inverted for clarity.
     * 
     * @param request
     *            the request in question
     * @return true if the request is allowed even in a hosted environment
     */
    private boolean isRequestAllowedOnHostedEnvironments(HttpServletRequest request) {
        return !filterMatcher.matches(request);
    }

    /**
     * Determine whether this is a hosted environment whose deployment environment has not been overridden.
     * 
     * @return true if this is a hosted environment
     */
    private boolean isHostedEnvironment() {
        // An overridden deployment environment is never treated as hosted, even if it reports
        // HOSTED.
        return !deploymentEnvironmentService.isOverridden()
                && DeploymentEnvironmentService.DeploymentEnvironment.HOSTED.equals(deploymentEnvironmentService.get());
    }
}
