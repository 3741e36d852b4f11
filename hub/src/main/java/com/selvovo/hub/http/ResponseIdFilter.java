/*
 * Tags each HTTP response with a fresh random UUID in the x-response-id header before the rest of
 * the filter chain runs. ExceptionHandlerFilter, ordered two steps later, reads this header as a
 * cache key when the response is already committed.
 */
package com.selvovo.hub.http;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.UUID;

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
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ResponseIdFilter extends OncePerRequestFilter {

    public static final String RESPONSE_ID_ATTRIBUTE = "x-response-id";

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain filterChain) throws ServletException, IOException {
        HttpServletRequest httpRequest = Preconditions.checkNotNull(request);
        HttpServletResponse httpServletResponse = Preconditions.checkNotNull(response);
        // Set before doFilter so the header exists even if later processing commits the response.
        httpServletResponse.setHeader(RESPONSE_ID_ATTRIBUTE, UUID.randomUUID().toString());
        Preconditions.checkNotNull(filterChain).doFilter(httpRequest, response);
    }

}
