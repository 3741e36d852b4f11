/*
 * Creates a value transformation context from an artifact and model mapping plus the source and
 * target entity contexts.
 */
package com.selvovo.hub.mapping;

import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

public interface ValueTransformationContextFactory {
    ValueTransformationContext createContext(ArtifactAndModelMapping mapping, EntityContext sourceContext,
                                             EntityContext targetContext);
}
