package com.selvovo.internal.hub.scripting.js.person;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

/**
 * Provides a fragment of JavaScript that implements the internals of person transformations.
 * 
 */
@Component
public class PersonTransformationScriptFragmentProvider extends AbstractScriptFragmentProvider {
    /**
     * Loads person-transform-internals.js from this class's package on the classpath.
     */
    public PersonTransformationScriptFragmentProvider() {
        super(PersonTransformationScriptFragmentProvider.class
                .getResource("person-transform-internals.js"));
    }
}
