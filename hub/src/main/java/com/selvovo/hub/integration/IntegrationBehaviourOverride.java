/*
 * Names a behaviour override by id and records the integration styles it applies to, rejecting a
 * null id or set.
 */
package com.selvovo.hub.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class IntegrationBehaviourOverride {

    private final String id;
    private final Set<IntegrationStyle> applicableIntegrationStyles;

    public IntegrationBehaviourOverride(String id, Set<IntegrationStyle> applicableIntegrationStyles) {
        this.id = Preconditions.checkNotNull(id, "must provide id");
        this.applicableIntegrationStyles = Preconditions.checkNotNull(applicableIntegrationStyles, "must provide applicableIntegrationStyles");
    }

    public String getId() {
        return id;
    }

    /**
     * Each call builds a new immutable copy, so callers cannot alter the stored set through the
     * result.
     */
    public Set<IntegrationStyle> getApplicableIntegrationStyles() {
        return ImmutableSet.copyOf(applicableIntegrationStyles);
    }
}
