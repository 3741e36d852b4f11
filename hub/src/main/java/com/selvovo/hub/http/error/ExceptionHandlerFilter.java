package com.selvovo.hub.http.error;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.gson.Gson;
import com.selvovo.hub.http.ResponseIdFilter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.NestedServletException;

/**
 * Cross-cutting concern to handle all exceptions from restful JSON APIs. Convert exceptions to simple JSON that
 * minimizes the details disclosed by the Exception.
 *
 * Filters cannot use @ControllerAdvice. So they are responsible for errors that occur in the request before they are
 * forwarded on to the controller action method.
 *
 * NOTE: The Filter order is controlled by @Order annotation. The lower the number the higher the precedence.
 */

@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 2)
public class ExceptionHandlerFilter extends OncePerRequestFilter {
    /**
     * Runs after ResponseIdFilter (highest precedence) so the response id header already exists.
     */
    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlerFilter.class);

    private final ExceptionContentFactory exceptionContentFactory;
    private final ExceptionToHttpStatusCodeMap exceptionToHttpStatusCodeMap;
    private final Gson gson;
    private final Set<ExceptionHandlerFilterExclusion> exceptionExclusionList;
    private final ExceptionContentCacheStorage exceptionContentCacheStorage;

    @Inject
    public ExceptionHandlerFilter(ExceptionContentFactory exceptionContentFactory,
            ExceptionToHttpStatusCodeMap exceptionToHttpStatusCodeMap, Gson gson,
            Set<ExceptionHandlerFilterExclusion> exceptionExclusionList,
            ExceptionContentCacheStorage exceptionContentCacheStorage) {
        this.exceptionContentFactory = exceptionContentFactory;
        this.exceptionToHttpStatusCodeMap = exceptionToHttpStatusCodeMap;
        this.gson = gson;
        this.exceptionExclusionList = exceptionExclusionList;
        this.exceptionContentCacheStorage = exceptionContentCacheStorage;
    }

    @Override
    protected void doFilterInternal(@Nullable HttpServletRequest request, @Nullable HttpServletResponse response,
            @Nullable FilterChain filterChain) throws ServletException, IOException {
        try {
            Preconditions.checkNotNull(filterChain).doFilter(request, response);
        } catch (Throwable caught) {
            // Handle the supported exceptions returning an http status code and
            // a javascript string containing the suggested message

            propagateExceptionIfMatchesExclusionList(caught);

            Throwable exception = unwrapException(caught);
            Preconditions.checkNotNull(response);

            ExceptionContent exceptionContent = exceptionContentFactory.create(exception);
            // After commit, status and body can no longer change, so the content is cached under
            // the response id for the UI to fetch later.
            if (response.isCommitted()) {
                exceptionContentCacheStorage.add(response.getHeader(ResponseIdFilter.RESPONSE_ID_ATTRIBUTE),
                        exceptionContent);

                log.trace("Error processing request and response already committed this exception occurred: ",
                        exception);
            } else {
                sendResponse(response, exception, exceptionContent);
            }
        }
    }

    /*
    In some cases we want to propagate the exception to allow it to be handled by the generic error page.
    Such Exceptions are configured using the ExceptionHandlerFilterExclusion bean and matched by their class via the
     exceptionExclusionList list.
     */

    @SneakyThrows
    private void propagateExceptionIfMatchesExclusionList(Throwable caught) {
        // throwIfInstanceOf throws the same exception on a match; the catch only logs it and
        // rethrows. Sneaky throws allows a checked exception to escape.
        try {
            for (ExceptionHandlerFilterExclusion exceptionExclusion : exceptionExclusionList) {
                Throwables.throwIfInstanceOf(caught, exceptionExclusion.getException());
            }
        } catch (Throwable t) {
            log.trace("The exception \"{}\" will be propagated and handled by the generic error page.", caught
                    .getClass().getName());
            throw t;
        }
    }

    // Does the exception unwrapping here
    private Throwable unwrapException(Throwable caught) {
        Throwable cause = caught;

        // Unwraps servlet wrappers and plain RuntimeException wrappers, but not subclasses of
        // RuntimeException; it stops at the last link that still has a cause.
        while ((cause instanceof NestedServletException || cause.getClass().isAssignableFrom(RuntimeException.class))
                && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    private void sendResponse(HttpServletResponse response, Throwable exception, ExceptionContent exceptionContent)
            throws IOException {
        // Content type must be set before the status and body are written; the exception is logged
        // even if writing fails.
        try {
            setContentType(response);
            setStatusCode(response, exception);
            setResponseBody(response, exceptionContent);
        } finally {
            logException(response, exception);
        }
    }

    private void setContentType(HttpServletResponse response) {
        // Json type.
        response.setContentType(MediaType.APPLICATION_JSON.toString());
    }

    private void setStatusCode(HttpServletResponse response, Throwable exception) {
        // Set the http status.
        int statusCode = exceptionToHttpStatusCodeMap.getStatus(exception).value();

        response.setStatus(statusCode);
    }

    private void setResponseBody(HttpServletResponse response, ExceptionContent exceptionContent) throws IOException {
        // And write the message
        try (PrintWriter writer = getWriter(response)) {
            writer.write(gson.toJson(exceptionContent));
        }
    }

    private PrintWriter getWriter(final HttpServletResponse response) throws IOException {
        // If getOutputStream was already used, getWriter throws IllegalStateException, so the
        // fallback wraps the stream with the response encoding.
        try {
            return response.getWriter();
        } catch (IllegalStateException e) {
            // response.getWriter can be already acquired
            // in this case an IllegalStateException will be thrown
            // and you need to use getOutputStream
            return new PrintWriter(new OutputStreamWriter(response.getOutputStream(), response.getCharacterEncoding()));
        }
    }

    private void logException(HttpServletResponse response, Throwable exception) {
        if (shouldLogError(response, exception)) {
            log.error("Error processing request", exception);
        } else {
            log.trace("Error processing request", exception);
        }
    }

    /**
     * Reads the status already set on the response, so it must run after setStatusCode. Only 5xx
     * statuses not excluded by the map log at error level.
     */
    boolean shouldLogError(HttpServletResponse response, Throwable exception) {
        int statusCode = response.getStatus();
        return statusCode >= 500 && !exceptionToHttpStatusCodeMap.isExcludedFromLogging(exception);
    }

}
