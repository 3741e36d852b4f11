/*
 * Turns an element handle back into the stored element. It asks the persistence service for the
 * element class to retrieve the single element that matches the descriptor's id predicate for the
 * handle's id. A NotFoundException from the retrieval propagates to the caller.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;

import org.eclipse.jdt.annotation.NonNull;

class ReflectiveElementHandleResolver<T> extends ElementHandleResolver<T> {

    private final ModelClassDescriptor<T> descriptor;
    private final ConfigurationManagementService configurationManagementService;

    ReflectiveElementHandleResolver(ConfigurationManagementService configurationManagementService,
            Class<T> configurationClass,
            ConfigurationType configurationType) {
        super(configurationClass);
        // A null service is rejected at construction rather than on the first resolve.
        this.configurationManagementService = Preconditions.checkNotNull(configurationManagementService);
        descriptor = new ModelClassDescriptor<>(configurationType);
    }

    @SuppressWarnings("null")
    @Override
    public @NonNull T resolve(ElementHandle handle) throws NotFoundException {
        ConfigurationPersistenceService<T> persistenceService = configurationManagementService
                .getConfigurationPersistenceService(getElementClass());
        return persistenceService.retrieve(descriptor.getIdPredicate(handle.getId()));
    }

}
