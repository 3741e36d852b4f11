/*
 * Extends Spring's ShallowEtagHeaderFilter so that requests matched by the ETAG matcher skip ETag
 * computation entirely. All other requests get the inherited ETag and conditional-response
 * handling.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.services.rest.filters.ContainerRequestMatcher;
import com.selvovo.services.rest.filters.ContainerRequestMatcherProvider;
import com.selvovo.services.rest.filters.HubResourceFilterKind;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.ShallowEtagHeaderFilter;

/**
 * Custom version of Spring's ETag filter that bypasses the ETag handling for requests matched by the ETag matcher.
 */
@Component
public class ETagFilter extends ShallowEtagHeaderFilter {

    private final ContainerRequestMatcher filterMatcher;

    @Inject
    ETagFilter(ContainerRequestMatcherProvider filterMatcherProvider) {
        super();
        filterMatcher = filterMatcherProvider.matcherFor(HubResourceFilterKind.ETAG);
    }

    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) {
        // A true result makes the filter pass the request through untouched. The matcher therefore
        // lists requests to exclude from ETag handling, not requests to process.
        return filterMatcher.matches(Preconditions.checkNotNull(request));
    }
}
