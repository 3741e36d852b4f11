/*
 * License data for the internal-types feature: an unmodifiable, non-empty list of connector kinds.
 */
package com.selvovo.services.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class InternalTypeConnectors {

    private final List<String> connectorKinds;

    public InternalTypeConnectors(List<String> connectorKinds) {
        // Copying into an ImmutableList means later changes to the caller's list don't show
        // through. Guava's copyOf also throws NullPointerException if any element is null.
        this.connectorKinds = ImmutableList
                .copyOf(Preconditions.checkNotNull(connectorKinds, "must provide connectorKinds"));
        // This check runs on the argument after the copy; an empty list fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(!connectorKinds.isEmpty(), "connectorKinds must not be empty");
    }

    public List<String> getConnectorKinds() {
        return connectorKinds;
    }
}
