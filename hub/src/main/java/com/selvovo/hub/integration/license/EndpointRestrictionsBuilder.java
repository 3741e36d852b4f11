package com.selvovo.hub.integration.license;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the three sets for EndpointRestrictions through fluent setters and passes them to its
 * constructor in create. Each setter takes one or more values and can be called once per builder,
 * and the setters can be called in any order. Rules that span more than one set are checked only
 * in create, which throws IllegalArgumentException for an invalid combination.
 */
public class EndpointRestrictionsBuilder {

    private final Set<String> necessaryEndpoints;
    private final Set<EndpointPair> restrictedEndpointPairs;
    private final Set<EndpointPair> explicitlyAllowedEndpointPairs;

    EndpointRestrictionsBuilder() {
        necessaryEndpoints = new HashSet<>();
        restrictedEndpointPairs = new HashSet<>();
        explicitlyAllowedEndpointPairs = new HashSet<>();
    }

    public EndpointRestrictionsBuilder necessaryEndpoints(String... necessaryEndpoints) {
        // An empty argument list fails with IllegalArgumentException, and a second call fails with
        // IllegalStateException because the set is already non-empty. Duplicate values collapse in
        // the HashSet.
        Preconditions.checkArgument(necessaryEndpoints.length > 0, "Must provide at least one necessaryEndpoint.");
        Preconditions.checkState(this.necessaryEndpoints.isEmpty(), "Must only specify necessaryEndpoints once.");
        this.necessaryEndpoints.addAll(Arrays.asList(necessaryEndpoints));
        return this;
    }

    public EndpointRestrictionsBuilder restrictedEndpointPairs(EndpointPair... restrictedEndpointPairs) {
        Preconditions.checkArgument(restrictedEndpointPairs.length > 0,
                "Must provide at least one restrictedEndpointPair.");
        // Same single-call guard as necessaryEndpoints, based on whether the set is already
        // filled.
        Preconditions.checkState(this.restrictedEndpointPairs.isEmpty(),
                "Must only specify restrictedEndpointPairs once.");
        this.restrictedEndpointPairs.addAll(Arrays.asList(restrictedEndpointPairs));
        return this;
    }

    public EndpointRestrictionsBuilder explicitlyAllowedEndpointPairs(EndpointPair... explicitlyAllowedEndpointPairs) {
        Preconditions.checkArgument(explicitlyAllowedEndpointPairs.length > 0,
                "Must provide at least one explicitlyAllowedEndpointPair.");
        // Allowed pairs can be set even without necessary endpoints; that combination is rejected
        // only later, in create.
        Preconditions.checkState(this.explicitlyAllowedEndpointPairs.isEmpty(),
                "Must only specify explicitlyAllowedEndpointPairs once.");
        this.explicitlyAllowedEndpointPairs.addAll(Arrays.asList(explicitlyAllowedEndpointPairs));
        return this;
    }

    public EndpointRestrictions create() {
        // The constructor takes immutable copies, so calling create more than once yields equal,
        // independent instances.
        return new EndpointRestrictions(necessaryEndpoints, restrictedEndpointPairs, explicitlyAllowedEndpointPairs);
    }

}
