/*
 * A servlet filter mapped to the root path and index.html sets a response header and then hands
 * off to the rest of the chain. The init and destroy callbacks do nothing.
 */
package com.selvovo.hub.product.war.keycloak;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Sets the response Cache-Control header to no-store so the landing page doesn't get cached
 */
@WebFilter(value = { "/index.html", "/" })
public class CacheControlFilter implements Filter {
    @Override
    public void init(@Nullable FilterConfig filterConfig) throws ServletException {
        // ignore
    }

    @Override
    public void doFilter(@Nullable ServletRequest request, @Nullable ServletResponse response,
            @Nullable FilterChain chain) throws IOException, ServletException {
        // A null response throws NullPointerException, and a non-HTTP response fails the cast.
        HttpServletResponse httpResponse = (HttpServletResponse) Preconditions.checkNotNull(response);

        // Prevent landing page caching
        httpResponse.setHeader("Cache-Control", "no-store");

        // The header is set before the chain runs, so it is in place before any body is written
        // and the response is committed; later components can still replace it.
        Preconditions.checkNotNull(chain).doFilter(request, httpResponse);
    }

    @Override
    public void destroy() {
        // ignore
    }
}
