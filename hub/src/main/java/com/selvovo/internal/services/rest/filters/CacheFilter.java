/*
 * Servlet filter that sets an Expires header of -1 on every response and then continues the chain,
 * so clients treat each response as already stale and do not reuse it.
 */
package com.selvovo.internal.services.rest.filters;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Servlet Filter that marks every response as already expired, so that clients do not cache it.
 */

@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 120)
public class CacheFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain filterChain) throws ServletException, IOException {
        // The header is set before doFilter, so it is already in place when downstream code writes
        // and commits the response. A null response or chain fails at once with
        // NullPointerException.
        Preconditions.checkNotNull(response).setHeader(HttpHeaders.EXPIRES, "-1");
        Preconditions.checkNotNull(filterChain).doFilter(request, response);
    }
}
