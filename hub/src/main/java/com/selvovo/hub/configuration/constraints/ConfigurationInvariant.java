/*
 * Base for typed checks on configuration elements: the subclass fixes T, and the constructor reads
 * that type argument back by reflection, so getConfigurationClass reports which class validate
 * applies to.
 */
package com.selvovo.hub.configuration.constraints;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ConfigurationInvariant<T> {
    private final Class<T> configurationClass;

    protected ConfigurationInvariant() {
        configurationClass = determineConfigurationType();
    }

    private Class<T> determineConfigurationType() {
        Type genericSuperclass = getClass().getGenericSuperclass();
        // Only the direct superclass is read: class Foo extends ConfigurationInvariant<Bar> yields
        // Bar, while a raw subclass, or a subclass of Foo, fails here with IllegalStateException.
        Preconditions.checkState(genericSuperclass instanceof ParameterizedType,
                "ConfigurationInvariants must be typed");
        ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
        @SuppressWarnings("unchecked")
        Class<T> result = (Class<T>) parameterizedType.getActualTypeArguments()[0];
        return result;
    }

    public Class<T> getConfigurationClass() {
        return configurationClass;
    }

    public abstract ValidationStatus validate(T element);
}
