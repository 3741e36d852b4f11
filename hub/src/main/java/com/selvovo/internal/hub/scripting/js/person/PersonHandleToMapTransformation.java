/*
 * Adapts the generic filtered entity-to-map transformation to PersonHandle values, so a person
 * handle can be turned into a map that is passed to the person mapping script.
 */
package com.selvovo.internal.hub.scripting.js.person;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.FilteredEntityToMapTransformation;

/**
 * 
 * Transforming a PersonHandle -> Map
 * 
 */
class PersonHandleToMapTransformation extends FilteredEntityToMapTransformation<PersonHandle> {

    /**
     * Package-private; the scripted person handle provider factory builds the one instance it
     * shares, with the model service as the options provider.
     */
    PersonHandleToMapTransformation(OptionsProvider optionsProvider, ValueTransformationRegistry registry) {
        super(optionsProvider, ValueType.create(PersonHandle.class), registry);
    }
}
