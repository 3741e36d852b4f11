/*
 * Builds element handles for one configuration type, keyed by the type's id, whose per-element id
 * is read through ModelClassDescriptor and exposed as a String.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.context.ElementHandleProvider;

class ReflectiveElementHandleProvider<T> extends ElementHandleProvider<T, String> {
    private final ModelClassDescriptor<T> descriptor;

    ReflectiveElementHandleProvider(Class<T> elementClass, ConfigurationType configurationType) {
        super(configurationType.getId(), elementClass, String.class);
        // The element class must be exactly the type's configuration class, otherwise construction
        // throws IllegalArgumentException.
        Preconditions.checkArgument(elementClass.equals(configurationType.getConfigurationClass()));
        descriptor = new ModelClassDescriptor<>(configurationType);
    }

    @Override
    protected String getId(T element) {
        // Throws ClassCastException if the descriptor returns a non-String id.
        return String.class.cast(descriptor.getId(element));
    }
}
