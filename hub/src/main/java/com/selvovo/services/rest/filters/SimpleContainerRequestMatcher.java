/*
 * Matches a request against one HTTP method and one regular expression over the full request path.
 * The Builder fixes the method first. Each addStartsWith or addIsEqual call then appends an
 * alternative joined by '|', and build compiles the result into the immutable matcher. A request
 * matches when its method name equals the configured one and the whole path matches the pattern.
 * That path is the context path plus the servlet path plus the path info.
 */
package com.selvovo.services.rest.filters;

import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.http.HttpMethod;

public class SimpleContainerRequestMatcher implements ContainerRequestMatcher {

    public static class Builder {
        private final HttpMethod method;
        private final StringBuilder patternBuilder;

        public Builder(HttpMethod method) {
            Preconditions.checkNotNull(method, "Must provide a method");
            // Rejects any method outside these five, so a Builder can only be made for a method
            // the provider iterates over.
            Preconditions.checkArgument(
                    HttpMethod.GET == method || HttpMethod.HEAD == method || HttpMethod.POST == method
                            || HttpMethod.PUT == method || HttpMethod.DELETE == method,
                    MessageFormat.format("Method must be one of GET, HEAD, POST, PUT or DELETE. Was {0}", method));

            this.method = method;
            patternBuilder = new StringBuilder();
        }

        /**
         * A '|' goes in only before the second and later alternatives, so the pattern never begins
         * with an empty branch that would match an empty path.
         */
        private void addOrIfNeeded() {
            if (patternBuilder.length() > 0) {
                patternBuilder.append('|');
            }
        }

        public Builder addStartsWith(String pathPrefix) {
            addOrIfNeeded();
            patternBuilder.append("(^");
            // Quoting makes regex characters in the prefix literal, and a missing leading slash is
            // added. For example, "api/info" becomes (^\Q/api/info\E.*), which matches both
            // /api/info and /api/information.
            patternBuilder.append(Pattern.quote(pathPrefix.startsWith("/") ? pathPrefix : "/" + pathPrefix));
            patternBuilder.append(".*)");

            return this;
        }

        public Builder addIsEqual(String path) {
            addOrIfNeeded();
            // Unlike addStartsWith, the path is not quoted and gets no leading slash, so it is
            // read as a regular expression.
            patternBuilder.append("(" + path + ")");

            return this;
        }

        public SimpleContainerRequestMatcher build() {
            // With no alternatives added, the compiled pattern is empty and matches only an empty
            // path.
            return new SimpleContainerRequestMatcher(method, Pattern.compile(patternBuilder.toString()));
        }
    }

    final HttpMethod method;
    final Pattern pattern;

    private SimpleContainerRequestMatcher(HttpMethod method, Pattern pattern) {
        this.method = Preconditions.checkNotNull(method);
        this.pattern = Preconditions.checkNotNull(pattern);
    }

    @Override
    public boolean matches(@Nullable HttpServletRequest request) {
        if (request == null) {
            return false;
        }

        // Missing path info counts as empty, so the text "null" never ends up in the path being
        // matched.
        String pathInfo = request.getPathInfo();
        return matches(request.getMethod(),
                request.getContextPath() + request.getServletPath() + (pathInfo == null ? "" : pathInfo));
    }

    public boolean matches(@Nullable String methodToMatch, @Nullable String pathToMatch) {
        if (methodToMatch == null || pathToMatch == null) {
            return false;
        }
        // HttpMethod.matches compares the name exactly, so "get" in lower case does not match GET.
        // Pattern matches() requires the entire path to fit the pattern, not just a part of it.
        return method.matches(methodToMatch) && pattern.matcher(pathToMatch).matches();
    }
}
