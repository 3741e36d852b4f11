package com.selvovo.hub.security;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.net.HttpHeaders;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Rejects cross-origin requests. Since CSRF protection is disabled, a request that carries an {@code Origin} header
 * is let through only when that origin names the host and port the request was sent to; otherwise it is answered
 * with 403 Forbidden. Requests without an {@code Origin} header pass unchanged.
 */
@Component
public class CorsHeaderScrutinyFilter extends OncePerRequestFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(CorsHeaderScrutinyFilter.class);

	@Override
	protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
			@Nullable FilterChain filterChain) throws ServletException, IOException {
		// The container always passes a request, a response and a chain; the checks turn the
		// nullable parameters into non-null values.
		HttpServletRequest httpRequest = Preconditions.checkNotNull(request);
		HttpServletResponse httpResponse = Preconditions.checkNotNull(response);
		String origin = httpRequest.getHeader(HttpHeaders.ORIGIN);
		// A present but malformed Origin is rejected like a foreign one.
		if (origin != null && !isSameOrigin(origin, httpRequest)) {
			LOGGER.debug("Rejected {} request to {} from origin {}", httpRequest.getMethod(),
					httpRequest.getRequestURI(), origin);
			// sendError commits the response, so the chain must not run afterwards.
			httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "Cross-origin requests are not allowed");
			return;
		}
		Preconditions.checkNotNull(filterChain).doFilter(httpRequest, httpResponse);
	}

	/**
	 * The origin's host and port are compared with the request's {@code Host} header, so the check holds behind a
	 * proxy that keeps that header.
	 */
	private boolean isSameOrigin(String origin, HttpServletRequest request) {
		String host = request.getHeader(HttpHeaders.HOST);
		if (Strings.isNullOrEmpty(host)) {
			// Without a Host header, the server name and port the request reached stand in, e.g.
			// "hub:8080".
			host = request.getServerName() + ":" + request.getServerPort();
		}
		URI originUri;
		try {
			// URI.create throws IllegalArgumentException for text that is not a URI, and such an
			// origin counts as foreign.
			originUri = URI.create(origin.trim());
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (originUri.getHost() == null || originUri.getScheme() == null) {
			// covers the opaque "null" origin of sandboxed and file pages
			return false;
		}
		// Both sides take the origin scheme's default port when none is given, so a proxy that ends TLS in front of
		// the hub does not make a same-host request look foreign.
		int defaultPort = defaultPort(originUri.getScheme().toLowerCase(Locale.ENGLISH));
		int originPort = originUri.getPort() != -1 ? originUri.getPort() : defaultPort;
		String originHostAndPort = originUri.getHost().toLowerCase(Locale.ENGLISH) + ":" + originPort;
		return originHostAndPort.equals(normalizeHostHeader(host, defaultPort));
	}

	/**
	 * Normalizes a "name[:port]" host header to lower-case "name:port".
	 */
	private String normalizeHostHeader(String hostHeader, int defaultPort) {
		String value = hostHeader.trim().toLowerCase(Locale.ENGLISH);
		int portSeparator = value.lastIndexOf(':');
		// a colon inside brackets belongs to an IPv6 address, not to the port
		if (portSeparator > value.lastIndexOf(']')) {
			// The header already names a port. e.g. "[::1]:8080" keeps it, while "[::1]" has its
			// last colon before the bracket and gains the default port.
			return value;
		}
		return value + ":" + defaultPort;
	}

	private int defaultPort(String scheme) {
		// Every scheme other than https takes 80.
		return "https".equals(scheme) ? 443 : 80;
	}
}
