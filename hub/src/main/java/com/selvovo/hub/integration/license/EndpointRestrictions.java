/*
 * Immutable configuration for endpoint restrictions with three sets: connector kinds of which at
 * least one must appear, forbidden kind pairs, and pairs that override both.
 * EndpointRestrictionsBuilder creates instances. The constructor enforces rules on how the sets
 * may be combined and stores immutable copies, so later changes to the caller's sets do not reach
 * this object. EndpointRestrictionService reads the sets through the getters.
 */
package com.selvovo.hub.integration.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class EndpointRestrictions {

    private final Set<String> necessaryEndpoints;
    private final Set<EndpointPair> restrictedEndpointPairs;
    private final Set<EndpointPair> explicitlyAllowedEndpointPairs;

    public static EndpointRestrictionsBuilder builder() {
        return new EndpointRestrictionsBuilder();
    }

    EndpointRestrictions(@NonNull Set<String> necessaryEndpoints, @NonNull Set<EndpointPair> restrictedEndpointPairs,
            @NonNull Set<EndpointPair> allowedEndpointPairs) {
        // If both sets were empty the second rule would force the allowed set empty too, and the
        // service would then permit every pair.
        Preconditions.checkArgument(!restrictedEndpointPairs.isEmpty() || !necessaryEndpoints.isEmpty(),
                "Must specify at least one of necessaryEndpoints and restrictedEndpointPairs as non-empty.");
        // Explicit allowances exist only to override the necessity rule, so they need necessary
        // endpoints. Example: restricted = {("a", "b")}, allowed = {("c", "d")}, necessary empty
        // is rejected.
        Preconditions.checkArgument(!necessaryEndpoints.isEmpty() || allowedEndpointPairs.isEmpty(),
                "Cannot specify explicitlyAllowedEndpointPairs if necessaryEndpoints is not specified.");
        // Overlap uses EndpointPair equality, which depends on the order of the two kinds.
        Preconditions.checkArgument(
                Sets.intersection(restrictedEndpointPairs, allowedEndpointPairs).isEmpty(),
                "Cannot specify the same endpoint pair in restrictedEndpointPairs and explicitlyAllowedEndpointPairs.");
        this.necessaryEndpoints = ImmutableSet.copyOf(necessaryEndpoints);
        this.restrictedEndpointPairs = ImmutableSet.copyOf(restrictedEndpointPairs);
        this.explicitlyAllowedEndpointPairs = ImmutableSet.copyOf(allowedEndpointPairs);
    }

    public Set<String> getNecessaryEndpoints() {
        return ImmutableSet.copyOf(necessaryEndpoints);
    }

    public Set<EndpointPair> getRestrictedEndpointPairs() {
        return restrictedEndpointPairs;
    }

    public Set<EndpointPair> getExplicitlyAllowedEndpointPairs() {
        return explicitlyAllowedEndpointPairs;
    }

    @Override
    public int hashCode() {
        return Objects.hash(necessaryEndpoints, restrictedEndpointPairs, explicitlyAllowedEndpointPairs);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        EndpointRestrictions other = (EndpointRestrictions) obj;
        return Objects.equals(this.necessaryEndpoints, other.necessaryEndpoints)
                && Objects.equals(this.restrictedEndpointPairs, other.restrictedEndpointPairs)
                && Objects.equals(this.explicitlyAllowedEndpointPairs, other.explicitlyAllowedEndpointPairs);
    }

}
