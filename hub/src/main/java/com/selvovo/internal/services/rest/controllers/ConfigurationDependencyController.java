/*
 * Computes both directions of dependency for one configuration element given as a REST reference.
 * The reference is turned into an element handle and resolved to the element object. The
 * dependency service then supplies the elements it depends on and the elements that depend on it.
 * Each set is mapped back to REST references through a hub context, and the two lists are returned
 * together in one model.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.hub.configuration.ConfigurationDependencyService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.services.rest.model.RestConfigurationDependencyModel;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDependencyController {

    private final ConfigurationElementReferenceConverter converter;
    private final ConfigurationDependencyService configurationDependencyService;
    private final HubContextService hubContextService;
    private final ElementHandleResolverService elementHandleResolverService;

    @Inject
    ConfigurationDependencyController(
            ConfigurationElementReferenceConverter converter,
            ConfigurationDependencyService configurationDependencyService,
            HubContextService hubContextService,
            ElementHandleResolverService elementHandleResolverService) {
        this.converter = converter;
        this.configurationDependencyService = configurationDependencyService;
        this.hubContextService = hubContextService;
        this.elementHandleResolverService = elementHandleResolverService;
    }

    /**
     * The reference is converted and resolved first because both dependency queries take the
     * resolved object, not the REST form; dependencies and dependents are computed independently
     * from that same object.
     */
    public RestConfigurationDependencyModel computeDependencies(RestConfigurationElementReference restElementReference) {
        ElementHandle elementHandle = converter.toElementHandle(restElementReference);
        Object configurationElement = elementHandleResolverService.resolve(elementHandle);
        Set<Object> dependencies = configurationDependencyService.retrieveAllDependencies(configurationElement);
        Set<Object> dependents = configurationDependencyService.retrieveAllDependents(configurationElement);
        // Each set is converted separately, so the model holds two independent lists and an
        // element may appear in both.
        List<RestConfigurationElementReference> restDependencies = convertToRestReferences(dependencies);
        List<RestConfigurationElementReference> restDependents = convertToRestReferences(dependents);
        return new RestConfigurationDependencyModel(restDependencies, restDependents);
    }

    /**
     * Wraps the elements in a hub context so it can supply their element handles, then converts
     * those handles into REST references; an empty set produces a context built from an empty
     * array.
     */
    private List<RestConfigurationElementReference> convertToRestReferences(Set<Object> configurationElements) {
        HubContext context = hubContextService.create(configurationElements.stream().toArray(Object[]::new));
        return converter.toRestConfigurationElementReferences(context.getElementHandles());
    }
}
