/*
 * Builds the ValueTransformationContext used when values are transformed for a mapping between a
 * source entity and a target entity. It asks the injected locator for a person-handle provider
 * service that suits the mapping and both contexts. It then bundles that service, the mapping's
 * default person handle and both contexts into a new context. Null inputs are rejected with
 * Guava's checkNotNull, both at construction and on each call.
 */
package com.selvovo.internal.hub.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.PersonHandleProviderServiceLocator;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.transform.PersonHandleProviderService;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultValueTransformationContextFactory implements ValueTransformationContextFactory {

    private final PersonHandleProviderServiceLocator serviceLocator;

    @Inject
    DefaultValueTransformationContextFactory(PersonHandleProviderServiceLocator serviceLocator) {
        this.serviceLocator = checkNotNull(serviceLocator);
    }

    @Override
    public ValueTransformationContext createContext(ArtifactAndModelMapping mapping, EntityContext sourceContext,
            EntityContext targetContext) {
        // These checks run before the locator is consulted, so the locator never receives a null
        // argument.
        checkNotNull(mapping, "Must provide a mapping");
        checkNotNull(sourceContext, "Must provide sourceContext");
        checkNotNull(targetContext, "Must provide targetContext");

        Optional<PersonHandleProviderService> personService = serviceLocator.getPersonHandleProviderService(mapping,
                sourceContext, targetContext);

        // The default person handle may be null and then becomes an empty Optional. The two
        // contexts are already known to be non-null, so Optional.of is enough.
        return ValueTransformationContext.create(personService, Optional.ofNullable(mapping.getDefaultPersonHandle()),
                Optional.of(sourceContext), Optional.of(targetContext));
    }

}
