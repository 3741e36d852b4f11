/*
 * A servlet filter that, on every request carrying an authenticated principal, copies the
 * principal's name into the HTTP session under a fixed attribute. It then passes the request and
 * response on unchanged. The init and destroy callbacks do nothing.
 */
package com.selvovo.hub.product.war.keycloak;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Sets remote user session attribute so the remote user can be detected in an AccessLog Valve.
 */
@WebFilter(value = "/*")
public class AccessLogFilter implements Filter {
    /**
     * Package-visible so other code in this package can read the same attribute name.
     */
    static final String REMOTE_USER_ATTRIBUTE = "RemoteUser";

    @Override
    public void init(@Nullable FilterConfig filterConfig) throws ServletException {
        // ignore
    }

    @Override
    public void doFilter(@Nullable ServletRequest request, @Nullable ServletResponse response,
            @Nullable FilterChain chain) throws IOException, ServletException {
        // A null request throws NullPointerException, and a non-HTTP request fails the cast with
        // ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) Preconditions.checkNotNull(request);

        // Set the remote user
        Principal user = httpRequest.getUserPrincipal();
        // Anonymous requests leave the session untouched.
        if (user != null) {
            // getSession() creates a session if none exists, so an authenticated request always
            // ends up with one.
            httpRequest.getSession().setAttribute(REMOTE_USER_ATTRIBUTE, user.getName());
        }

        // The attribute is written before the chain continues, so everything downstream, including
        // the access log, sees it.
        Preconditions.checkNotNull(chain).doFilter(httpRequest, response);
    }

    @Override
    public void destroy() {
        // ignore
    }

}
