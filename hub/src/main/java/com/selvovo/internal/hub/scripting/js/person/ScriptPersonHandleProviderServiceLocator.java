/*
 * Finds a script-backed person handle provider for a mapping. Only mappings that name a person
 * mapping script get one. For those, the script model is retrieved, wrapped in a
 * PersonTransformationScript, and resolved against a transformation context built from the mapping
 * and both entity contexts. It is then handed to the provider factory together with the target
 * context. A mapping without a script yields an empty Optional, and so does a target context that
 * has neither an artifact nor a logical artifact.
 */
package com.selvovo.internal.hub.scripting.js.person;

import com.google.common.base.Preconditions;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.PersonHandleProviderServiceLocator;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptPersonHandleProviderServiceLocator implements PersonHandleProviderServiceLocator {

    private final ScriptedPersonHandleProviderServiceFactory scriptedPersonHandleFactory;
    private final ScriptModelService scriptService;
    private final PersonTransformationScriptFactory personTransformationScriptFactory;

    @Inject
    ScriptPersonHandleProviderServiceLocator(ScriptModelService scriptService,
            ScriptedPersonHandleProviderServiceFactory scriptedPersonHandleFactory,
            PersonTransformationScriptFactory personTransformationScriptFactory) {
        this.scriptService = scriptService;
        this.scriptedPersonHandleFactory = scriptedPersonHandleFactory;
        this.personTransformationScriptFactory = personTransformationScriptFactory;
    }

    @Override
    public Optional<PersonHandleProviderService> getPersonHandleProviderService(ArtifactAndModelMapping mapping,
            final EntityContext sourceContext, final EntityContext targetContext) {
        // All three arguments are mandatory, and a null fails fast with a NullPointerException
        // carrying the given message.
        Preconditions.checkNotNull(mapping, "Must provide a mapping");
        Preconditions.checkNotNull(sourceContext, "Must provide sourceContext");
        Preconditions.checkNotNull(targetContext, "Must provide targetContext");

        if (hasScriptedPersonMapping(mapping)) {
            final PersonTransformationScript script = getAndResolveScript(mapping, sourceContext, targetContext);
            return scriptedPersonHandleFactory.create(targetContext, script);
        }
        return Optional.empty();
    }

    private boolean hasScriptedPersonMapping(ArtifactAndModelMapping mapping) {
        // A null script id is the only signal that the mapping has no scripted person mapping.
        return mapping.getPersonMappingScriptId() != null;
    }

    private PersonTransformationScript getAndResolveScript(ArtifactAndModelMapping mapping,
            EntityContext sourceContext, EntityContext targetContext) {
        // The id is read a second time here, and checkNotNull makes a null id fail before it
        // reaches the model service.
        ScriptModel scriptModel = scriptService
                .retrieve(Preconditions.checkNotNull(mapping.getPersonMappingScriptId()));
        PersonTransformationScript personScript = personTransformationScriptFactory.create(scriptModel);
        // The first component is left empty, the mapping's default person handle is carried when
        // it is set, and both the source and target entity contexts are included.
        ValueTransformationContext transformationContext = ValueTransformationContext.create(Optional.empty(),
                Optional.ofNullable(mapping.getDefaultPersonHandle()), Optional.of(sourceContext),
                Optional.of(targetContext));
        // The binding context holds the transformation context and the mapping, which are the two
        // values PersonScriptBindingProvider reads to build its person service binding; the middle
        // component stays empty.
        personScript.resolve(new ScriptBindingContext(Optional.of(transformationContext), Optional.empty(), Optional
                .of(mapping)));
        return personScript;
    }
}
