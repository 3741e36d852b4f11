/*
 * Contributes the person service object to a script's global bindings. When the binding context
 * carries a value transformation context, the factory builds a person service from it and from the
 * mapping's default person handle, and exposes it under one fixed name. Otherwise the returned map
 * is empty.
 */
package com.selvovo.internal.hub.scripting.js.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptBindingProvider;
import com.selvovo.internal.hub.scripting.js.api.person.ScriptPersonServiceFactory;

import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A {@link ScriptBindingProvider} that provides the {@code tasktop_internal_persons}
 * global binding object
 * 
 */
@Component
public class PersonScriptBindingProvider implements ScriptBindingProvider {

    private final ScriptPersonServiceFactory personServiceFactory;

    /**
     * Creates a new {@link PersonScriptBindingProvider}
     * 
     * @param personServiceFactory the instance to use for providing
     *            script person service instances
     */
    @Inject
    public PersonScriptBindingProvider(ScriptPersonServiceFactory personServiceFactory) {
        this.personServiceFactory = checkNotNull(personServiceFactory);
    }

    @Override
    public Map<String, Object> createBindings(ScriptModel scriptModel, ScriptBindingContext bindingContext) {

        final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

        // This is empty when the context has no mapping. Because Optional.map treats a null result
        // as absent, it is also empty when the mapping has no default person handle.
        Optional<PersonHandle> defaultPersonHandle = bindingContext.getMapping().map(
                m -> m.getDefaultPersonHandle());

        // Without a value transformation context nothing is added, so the factory is never called
        // and the script sees no person service binding.
        bindingContext.getValueTransformationContext().ifPresent(
                c -> builder.put("tasktop_internal_persons",
                        personServiceFactory.create(c, defaultPersonHandle)));

        return builder.build();
    }
}
