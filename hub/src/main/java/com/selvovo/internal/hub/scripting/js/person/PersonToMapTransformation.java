/*
 * Adapts the generic filtered entity-to-map transformation to full Person records, so a retrieved
 * person can be turned into a map for the person mapping script.
 */
package com.selvovo.internal.hub.scripting.js.person;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.types.Person;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.FilteredEntityToMapTransformation;

/**
 * 
 * Transforming a Person -> Map
 * 
 */
public class PersonToMapTransformation extends FilteredEntityToMapTransformation<Person> {

    /**
     * The logical provider service creates one of these per person, using the artifact service of
     * the handle's repository as the options provider.
     */
    public PersonToMapTransformation(OptionsProvider optionsProvider, ValueTransformationRegistry registry) {
        super(optionsProvider, ValueType.create(Person.class), registry);
    }
}
