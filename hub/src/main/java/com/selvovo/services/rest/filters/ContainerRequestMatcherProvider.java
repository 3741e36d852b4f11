/*
 * Turns the injected set of filter exclusions into request matchers for one filter kind. For each
 * of GET, HEAD, POST, PUT and DELETE it builds a single-method matcher holding the paths of the
 * exclusions registered for that kind and method, then wraps the five in a composite. matcherFor
 * also draws on exclusions registered under the ALL kind, while specificMatcherFor uses only the
 * given kind. The exclusion set is read on every call and never changed here.
 */
package com.selvovo.services.rest.filters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.internal.services.rest.filters.CompositeContainerRequestMatcher;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class ContainerRequestMatcherProvider {

    private final Set<ResourceFilterExclusion> exclusions;

    /**
     * Only these methods get a matcher, so an exclusion declared for any other method is never
     * used.
     */
    private final Set<HttpMethod> methods = ImmutableSet.of(HttpMethod.GET, HttpMethod.HEAD, HttpMethod.POST,
            HttpMethod.PUT, HttpMethod.DELETE);

    @Inject
    public ContainerRequestMatcherProvider(Set<ResourceFilterExclusion> exclusions) {
        // A null set fails here with NullPointerException rather than on the first matcher
        // request.
        this.exclusions = Preconditions.checkNotNull(exclusions);
    }

    public ContainerRequestMatcher matcherFor(ResourceFilterKind filter) {
        Preconditions.checkNotNull(filter, "Must provide a filter");
        // Adding ALL lets exclusions declared for every filter apply to this one as well.
        return matcherFor(ImmutableSet.of(filter, ResourceFilterKind.AllResourceFilterKind.ALL));
    }

    public ContainerRequestMatcher specificMatcherFor(ResourceFilterKind filter) {
        Preconditions.checkNotNull(filter, "Must provide a filter");
        // Only exclusions declared for exactly this kind count; ones declared under ALL are left
        // out.
        return matcherFor(ImmutableSet.of(filter));
    }

    private ContainerRequestMatcher matcherFor(Set<ResourceFilterKind> filters) {
        ImmutableList.Builder<ContainerRequestMatcher> containerRequestMatchers = new ImmutableList.Builder<ContainerRequestMatcher>();
        for (HttpMethod method : methods) {
            containerRequestMatchers.add(provideContainerRequestMatcher(filters, method));
        }
        return new CompositeContainerRequestMatcher(containerRequestMatchers.build());
    }

    private SimpleContainerRequestMatcher provideContainerRequestMatcher(Set<ResourceFilterKind> filters,
            HttpMethod method) {
        SimpleContainerRequestMatcher.Builder builder = new SimpleContainerRequestMatcher.Builder(method);
        // Exclusions are kept when their kind is in the set and their method is the same constant.
        // If none qualify, the builder gets no alternatives and compiles an empty pattern, which
        // matches only an empty path.
        exclusions.stream().filter(e -> filters.contains(e.getFilter())).filter(e -> e.getMethod() == method)
                .forEach(e -> addMatchingStrategy(builder, e));
        return builder.build();
    }

    private void addMatchingStrategy(SimpleContainerRequestMatcher.Builder builder, ResourceFilterExclusion e) {
        // Prefix exclusions become starts-with alternatives; all others must match the whole path.
        if (e.usePathAsPrefix()) {
            builder.addStartsWith(e.getPath());
        } else {
            builder.addIsEqual(e.getPath());
        }
    }
}
