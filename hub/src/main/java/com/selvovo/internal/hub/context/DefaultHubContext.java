/*
 * Concrete hub context over a given set of element handles; EMPTY_CONTEXT is one shared instance
 * over an immutable empty set.
 */
package com.selvovo.internal.hub.context;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;

import java.util.Set;

/**
 * Default implementation of {@link HubContext}
 */
public class DefaultHubContext extends HubContext {
    public static final DefaultHubContext EMPTY_CONTEXT = new DefaultHubContext(ImmutableSet.of());

    public DefaultHubContext(Set<ElementHandle> elements) {
        super(elements);
    }
}
