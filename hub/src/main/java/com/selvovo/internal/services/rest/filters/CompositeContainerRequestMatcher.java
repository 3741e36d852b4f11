/*
 * Combines several ContainerRequestMatcher delegates into one matcher that reports a match when at
 * least one delegate matches the request.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;
import com.selvovo.services.rest.filters.ContainerRequestMatcher;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A composite {@link ContainerRequestMatcher} that matches a request if any of the contained implementations matches
 * it.
 */
public class CompositeContainerRequestMatcher implements ContainerRequestMatcher {

    private final List<ContainerRequestMatcher> delegateRequestMatchers;

    public CompositeContainerRequestMatcher(List<ContainerRequestMatcher> containerRequestMatchers) {
        // A null list fails at construction. The list reference is kept as passed, so later
        // changes to that list change what matches.
        this.delegateRequestMatchers = Preconditions.checkNotNull(containerRequestMatchers);
    }

    @Override
    public boolean matches(@Nullable HttpServletRequest request) {
        // anyMatch stops at the first matching delegate, and an empty list never matches.
        return delegateRequestMatchers.stream()
                .anyMatch(m -> m.matches(request));
    }
}
