/*
 * Builds person mapping scripts. The base factory is bound to the PERSON_MAPPING type, newScript
 * wires the injected executor factory, relationship converter and context factory provider into
 * each new PersonTransformationScript, and create narrows the base factory's result to that
 * concrete type.
 */
package com.selvovo.internal.hub.scripting.js.person;

import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.scripting.js.ScriptFactory;
import com.selvovo.internal.hub.scripting.js.ScriptContextFactory;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Factory for {@link PersonTransformationScript} instances.
 */
@Component
public class PersonTransformationScriptFactory extends ScriptFactory {
    private final ScriptExecutorFactory executorFactory;
    private final RelationshipConverter relationshipConverter;
    private final Provider<ScriptContextFactory> contextFactory;

    @Inject
    PersonTransformationScriptFactory(ScriptExecutorFactory executorFactory,
            RelationshipConverter relationshipConverter, Provider<ScriptContextFactory> contextFactory) {
        // PersonTransformationScript rejects models of any other type with an
        // IllegalStateException when it is evaluated.
        super(ScriptType.PERSON_MAPPING);
        this.executorFactory = executorFactory;
        this.relationshipConverter = relationshipConverter;
        this.contextFactory = contextFactory;
    }

    @Override
    public PersonTransformationScript create(ScriptModel scriptModel) {
        // The cast holds only while the base create returns what newScript built; any other script
        // type here fails with ClassCastException.
        return (PersonTransformationScript) super.create(scriptModel);
    }

    @Override
    protected PersonTransformationScript newScript(ScriptModel scriptModel) {
        return new PersonTransformationScript(executorFactory, relationshipConverter, contextFactory, scriptModel);
    }
}
