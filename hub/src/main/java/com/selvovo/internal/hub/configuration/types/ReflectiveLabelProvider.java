/*
 * Reads an element's label from its String accessor annotated with Label, located through
 * MethodDiscovery. supportsConfigurationType reports whether such an accessor exists, and
 * createLabel invokes it on the element.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.configuration.reflection.MethodDiscovery;

import java.lang.reflect.Method;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Uses reflection to obtain the label of a configuration instance from its String accessor annotated with
 * {@link Label}.
 */
public class ReflectiveLabelProvider extends LabelProvider {

    @Override
    public boolean supportsConfigurationType(Class<?> type) {
        // The accessor is searched again on each call; nothing is cached.
        return computeLabelMethod(type) != null;
    }

    @Override
    public String createLabel(final Object element) {

        // The reflective invoke can throw checked exceptions, so it runs inside
        // CheckedExecutor.call.
        return CheckedExecutor.call(() -> {
            Method labelMethod = computeLabelMethod(element.getClass());
            // An element whose class has no label accessor fails with IllegalArgumentException
            // naming its simple class name.
            Preconditions.checkArgument(labelMethod != null, "%s does not have a label method",
                    element.getClass().getSimpleName());
            // labelMethod is already known non-null here. If the accessor returns null, the cast
            // passes that null through as the label.
            return (String) Preconditions.checkNotNull(labelMethod).invoke(element);
        });
    }

    @Nullable
    private Method computeLabelMethod(Class<?> anyClass) {
        return new MethodDiscovery().stringAccessorWithAnnotation(anyClass, Label.class);
    }

}
