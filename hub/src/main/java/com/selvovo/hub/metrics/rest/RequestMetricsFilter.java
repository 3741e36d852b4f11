/*
 * Times every HTTP request whose servlet path starts with "/api/" and records it in a per-URI
 * timer from the injected MetricsService. OncePerRequestFilter calls shouldNotFilter first, and
 * only when it returns false does doFilterInternal run. doFilterInternal builds the metric name
 * from the fixed base name, the segment "uri" and the trimmed request URI. It then runs the rest
 * of the chain inside a timing context, so the time recorded covers all downstream filters and the
 * handler.
 */
package com.selvovo.hub.metrics.rest;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.metrics.MetricsName.name;

import com.google.common.base.CharMatcher;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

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

/** A servlet filter to time requests. */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 130)
public class RequestMetricsFilter extends OncePerRequestFilter {
    /**
     * Name segment used when trimming leaves nothing, as for a request to "/" or "//".
     */
    private static final String URI_EMPTY = "/";
    static final MetricsName METRICS_FILTER_BASE_NAME = MetricsName.name("com", "tasktop", "hub", "http", "request");
    private static final String BY_URI = "uri";

    private final MetricsService metricsService;

    @Inject
    RequestMetricsFilter(MetricsService metricsService) {
        this.metricsService = checkNotNull(metricsService);
    }

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain filterChain) throws ServletException, IOException {
        String uri = checkNotNull(request).getRequestURI();
        // Only slashes at the two ends are removed: "/app/api/metrics/current/" becomes
        // "app/api/metrics/current", and inner slashes stay.
        uri = CharMatcher.is('/').trimFrom(uri);

        // this should only happen for / which we want the metric to
        // look different on so its not lost in a small number of unfortunate
        // unknown URLs
        if (uri.isEmpty()) {
            uri = URI_EMPTY;
        }

        // The name holds the whole trimmed URI, so each distinct URI, including ones that carry
        // ids or other path values, gets a distinct timer name.
        Timer uriTimer = metricsService.timer(name(METRICS_FILTER_BASE_NAME, BY_URI, uri));

        // try-with-resources closes the context even when the chain throws, so failing requests
        // are timed as well.
        try (Timer.TimerContext uriContext = uriTimer.time();) {
            checkNotNull(filterChain).doFilter(request, response);
        }
    }

    @Override
    protected boolean shouldNotFilter(@Nullable HttpServletRequest request) throws ServletException {
        String path = checkNotNull(request).getServletPath();
        // The servlet path decides whether a request is filtered, but the timer name uses
        // getRequestURI, which also includes the context path.
        return !path.startsWith("/api/");
    }

}
