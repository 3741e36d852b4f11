/*
 * Builds the registry of value-to-string conversions that the REST converters use to turn entity
 * attributes into strings.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class EntityValueTransformationRegistryProvider {

    private final ValueTransformationRegistryBuilderFactory transformationRegistryBuilderFactory;

    @Inject
    EntityValueTransformationRegistryProvider(ValueTransformationRegistryBuilderFactory transformationRegistryBuilderFactory) {
        this.transformationRegistryBuilderFactory = transformationRegistryBuilderFactory;
    }

    /**
     * Each call creates a new builder and a new registry. ElementHandleToRestObjectConverter calls
     * this once in its constructor, and its toString fails a null check for any field type that
     * has no conversion registered here.
     */
    public ValueTransformationRegistry get() {
        ValueTransformationRegistryBuilder builder = transformationRegistryBuilderFactory.createBuilder();

        return builder.copyString().valueWithLabelToIdString().uriToString().longToString().create();
    }
}
