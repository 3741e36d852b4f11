/*
 * Converts an optional routing filter, made of a predicate and a no-match strategy, between its
 * REST and service forms. An absent filter maps to null towards REST, and a null REST filter maps
 * to an empty Optional. The two strategy enums are mapped constant by constant through switches.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.route.RoutingFilter;
import com.selvovo.services.rest.model.RestRoutingFilter;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class RoutingFilterConverter {
    private final ArtifactFilterPredicateConverter predicateConverter;

    @Inject
    public RoutingFilterConverter(ArtifactFilterPredicateConverter predicateConverter) {
        this.predicateConverter = predicateConverter;
    }

    @Nullable
    RestRoutingFilter toRest(Optional<RoutingFilter> routingFilter) {
        // The Optional itself must be non-null; an empty one yields null.
        Preconditions.checkNotNull(routingFilter);
        return routingFilter.map(
                (filter) -> new RestRoutingFilter(predicateConverter.convert(filter.getRoutingFilterPredicate()),
                        toRest(filter.getNoMatchStrategy()))).orElse(null);
    }

    Optional<RoutingFilter> toService(@Nullable RestRoutingFilter rest) {
        return Optional.ofNullable(rest).map((filter) -> {

            // If the predicate converter returns an empty Optional, the filter is rejected with
            // IllegalArgumentException, so every service-side filter built here has a predicate.
            Optional<ArtifactFilterPredicate> filterPredicate = predicateConverter.convert(filter
                    .getRoutingFilterPredicate());
            if (!filterPredicate.isPresent()) {
                throw new IllegalArgumentException("RestRoutingFilter must contain filter predicate");
            }

            return new RoutingFilter(filterPredicate.get(), toService(filter.getNoMatchStrategy()));
        });
    }

    private RestRoutingFilter.RestRoutingFilterNoMatchStrategy toRest(RoutingFilter.RoutingFilterNoMatchStrategy strategy) {
        // ERROR and IGNORE map to the constant of the same name. Any other constant throws
        // IllegalArgumentException naming it, and a null strategy throws NullPointerException from
        // the switch itself.
        switch (strategy) {
        case ERROR:
            return RestRoutingFilter.RestRoutingFilterNoMatchStrategy.ERROR;
        case IGNORE:
            return RestRoutingFilter.RestRoutingFilterNoMatchStrategy.IGNORE;
        default:
            throw new IllegalArgumentException(strategy.toString());
        }
    }

    private RoutingFilter.RoutingFilterNoMatchStrategy toService(RestRoutingFilter.RestRoutingFilterNoMatchStrategy strategy) {
        // The same mapping in the REST-to-service direction, with the same handling of unmapped
        // constants and null.
        switch (strategy) {
        case ERROR:
            return RoutingFilter.RoutingFilterNoMatchStrategy.ERROR;
        case IGNORE:
            return RoutingFilter.RoutingFilterNoMatchStrategy.IGNORE;
        default:
            throw new IllegalArgumentException(strategy.toString());
        }
    }
}
