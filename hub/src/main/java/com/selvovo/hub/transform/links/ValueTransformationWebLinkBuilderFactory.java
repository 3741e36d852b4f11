package com.selvovo.hub.transform.links;

import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;

/**
 * Used to create WebLinkBuilders during value transformation, taking into account any configuration.
 */
public interface ValueTransformationWebLinkBuilderFactory {
    /**
     * Creates a builder, configured with any logic necessary to the value transformation, including any configured
     * properties on things like the value transformation.
     * 
     * @param context
     * @return the link builder
     */
    WebLinkBuilder newWebLinkBuilder(ValueTransformationContext context);
}
