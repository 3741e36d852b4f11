/*
 * Contract for deciding whether a servlet request, which may be null, fits a rule.
 */
package com.selvovo.services.rest.filters;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jdt.annotation.Nullable;

public interface ContainerRequestMatcher {
    boolean matches(@Nullable HttpServletRequest request);
}
