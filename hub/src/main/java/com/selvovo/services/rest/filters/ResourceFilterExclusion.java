package com.selvovo.services.rest.filters;

import com.google.common.base.Preconditions;

import org.springframework.http.HttpMethod;

/**
 * Lets requests with one HTTP method on one path bypass one kind of resource filter. Declared as
 * beans; {@link ContainerRequestMatcherProvider} collects them all.
 */
public class ResourceFilterExclusion {

    private final ResourceFilterKind filter;
    private final HttpMethod method;
    private final String path;
    private final boolean usePathAsPrefix;

    /**
     * Excludes every path starting with the given path.
     */
    public ResourceFilterExclusion(ResourceFilterKind filter, HttpMethod method, String path) {
        // Defaults to prefix matching, the wider of the two forms.
        this(filter, method, path, true);
    }

    /**
     * @param usePathAsPrefix true to exclude every path starting with the given path, false to
     *            exclude only the path itself
     */
    public ResourceFilterExclusion(ResourceFilterKind filter, HttpMethod method, String path,
            boolean usePathAsPrefix) {
        // All three are required; a null fails here, when the bean is created, rather than later
        // when requests are matched.
        this.filter = Preconditions.checkNotNull(filter, "Must provide a filter");
        this.method = Preconditions.checkNotNull(method, "Must provide a method");
        this.path = Preconditions.checkNotNull(path, "Must provide a path");
        this.usePathAsPrefix = usePathAsPrefix;
    }

    public ResourceFilterKind getFilter() {
        return filter;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public boolean usePathAsPrefix() {
        return usePathAsPrefix;
    }

    @Override
    public String toString() {
        // Lists every field, so each collected exclusion can be told apart in logs.
        return "ResourceFilterExclusion [filter=" + filter + ", method=" + method + ", path=" + path
                + ", usePathAsPrefix=" + usePathAsPrefix + "]";
    }
}
