/*
 * Checks the hub license before each request that the LICENSE_VALIDATION matcher does not exclude.
 * When the database is available, doFilterInternal calls validateLicense and then continues the
 * chain, so any exception from validation stops the request there. When the database is
 * unavailable, validation is skipped and the request passes through unchecked. With an order
 * offset of 230 it runs just after HubInitializationFilter.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicenseValidationService;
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
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 230)
public class LicenseValidatingResourceFilter extends OncePerRequestFilter {
    private final ContainerRequestMatcher exclusionMatcher;
    private final LicenseValidationService licenseValidationService;
    private final DatabaseAvailabilityService availabilityService;

    @Inject
    LicenseValidatingResourceFilter(ContainerRequestMatcherProvider matcherProvider,
            LicenseValidationService licenseValidationService, DatabaseAvailabilityService availabilityService) {
        super();
        this.exclusionMatcher = matcherProvider.matcherFor(HubResourceFilterKind.LICENSE_VALIDATION);
        this.licenseValidationService = licenseValidationService;
        this.availabilityService = Preconditions.checkNotNull(availabilityService);
    }

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain chain) throws ServletException, IOException {
        if (availabilityService.isAvailable()) {
            licenseValidationService.validateLicense();
        }
        Preconditions.checkNotNull(chain).doFilter(request, response);
    }

    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
        // A match means the request is exempt from license validation and goes straight down the
        // chain.
        return exclusionMatcher.matches(request);
    }

}
