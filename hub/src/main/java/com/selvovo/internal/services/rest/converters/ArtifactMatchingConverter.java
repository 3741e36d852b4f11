/*
 * Maps artifact matching settings between the service model, where they are an Optional, and the
 * REST model, where absence is null. The enabled, ignore-case and ignore-whitespace flags are
 * copied as they are, and the multiple-match strategy is translated constant by constant between
 * two parallel enums. An empty Optional becomes null and a null REST object becomes an empty
 * Optional, so absence survives a round trip.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.route.ArtifactMatching;
import com.selvovo.services.rest.model.RestArtifactMatching;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/** Converts between a service and REST representation of an {@link ArtifactMatching}. */
@Component
class ArtifactMatchingConverter {

    @Nullable
    RestArtifactMatching toRest(Optional<ArtifactMatching> service) {
        // The Optional itself must not be null; only its emptiness signals missing settings.
        Preconditions.checkNotNull(service, "Must provide service");
        return service
                .map(sm -> new RestArtifactMatching(sm.isEnabled(), sm.isIgnoreCase(), sm.isIgnoreWhiteSpace(),
                        toRest(sm.getMultipleMatchStrategy())))
                .orElse(null);
    }

    /**
     * A null REST object yields Optional.empty() rather than an exception.
     */
    Optional<ArtifactMatching> toService(@Nullable RestArtifactMatching rest) {
        return Optional.ofNullable(rest)
                .map(rm -> new ArtifactMatching(rm.isEnabled(), rm.isIgnoreCase(), rm.isIgnoreWhiteSpace(),
                        toService(rm.getMultipleMatchStrategy())));
    }

    private RestArtifactMatching.RestMultipleMatchStrategy toRest(ArtifactMatching.MultipleMatchStrategy strategy) {
        // A null strategy makes the switch throw a NullPointerException; a constant without a case
        // reaches the IllegalArgumentException below.
        switch (strategy) {
        case ERROR:
            return RestArtifactMatching.RestMultipleMatchStrategy.ERROR;
        case MATCH_FIRST:
            return RestArtifactMatching.RestMultipleMatchStrategy.MATCH_FIRST;
        }
        throw new IllegalArgumentException(strategy.toString());
    }

    private ArtifactMatching.MultipleMatchStrategy toService(RestArtifactMatching.RestMultipleMatchStrategy strategy) {
        // Same mapping in the reverse direction; both switches must be kept in step when either
        // enum gains a constant.
        switch (strategy) {
        case ERROR:
            return ArtifactMatching.MultipleMatchStrategy.ERROR;
        case MATCH_FIRST:
            return ArtifactMatching.MultipleMatchStrategy.MATCH_FIRST;
        }
        throw new IllegalArgumentException(strategy.toString());
    }

}
