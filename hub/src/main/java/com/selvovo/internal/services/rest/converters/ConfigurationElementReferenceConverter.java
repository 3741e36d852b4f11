/*
 * Translates between element handles and REST configuration element references. Toward REST, the
 * handle's element class selects the configuration type and the handle id becomes the element id.
 * The handle is then resolved to supply a label and a resolved flag. From REST, the type id
 * selects the configuration type and the element id becomes an id predicate. The element is
 * retrieved from the effective persistence service, and the context service wraps it into exactly
 * one handle.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationPredicates;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The RestConfigurationElementReference refers to ElementHandle's by their configuration element id.
 * For standard configuration elements, either their hub id or their auto-generated handle id are the same.
 * For ArtifactRepositories, however, those are different, since the hub id can take a specified (short)
 * value. This class provides functions to convert between ElementHandle ids (which are interpreted
 * as configuration element ids) and the hub ids that refer to the corresponding ElementHandle.
 */
@Component
public class ConfigurationElementReferenceConverter {

    private final HubContextService contextService;
    /**
     * This is the injected set of known configuration types, which both directions search
     * linearly: by type id from REST, and by configuration class from a handle.
     */
    private final Set<ConfigurationType> configurationTypes;
    private final ElementHandleResolverService handleResolverService;
    private final LabelProvider labelProvider;
    private final ConfigurationManagementService configurationManagementService;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;

    @Inject
    ConfigurationElementReferenceConverter(HubContextService contextService,
            ElementHandleResolverService handleResolverService,
            LabelProvider labelProvider,
            Set<ConfigurationType> configurationTypes,
            ConfigurationManagementService configurationManagementService,
            ArtifactRepositoryRegistry artifactRepositoryRegistry) {
        this.contextService = contextService;
        this.handleResolverService = handleResolverService;
        this.labelProvider = labelProvider;
        this.configurationTypes = configurationTypes;
        this.configurationManagementService = configurationManagementService;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
    }

    /**
     * Handles whose element class matches no configuration type are dropped, so the result can be
     * shorter than the input.
     */
    public List<RestConfigurationElementReference> toRestConfigurationElementReferences(
            Collection<ElementHandle> elementHandles) {
        return elementHandles.stream().map(this::toRestElementReference).flatMap(Optional::stream)
                .collect(Collectors.toList());
    }

    /**
     * Builds a reference with an empty type label, no element label and resolved set to false.
     * Only the type id and element id take part in the lookup.
     */
    public <T> ElementHandle toElementHandle(String typeId, String elementId) {
        return toElementHandle(new RestConfigurationElementReference(typeId, "", elementId, null, false));
    }

    public <T> ElementHandle toElementHandle(RestConfigurationElementReference restElementReference) {
        ConfigurationType configurationType = getConfigurationTypeChecked(restElementReference);
        return toElementHandle(configurationType, configurationType.getConfigurationClass(), restElementReference);
    }

    /**
     * Throws IllegalArgumentException naming the id when no configuration type has this type id.
     * If several types share the id, findAny returns any one of them.
     */
    public ConfigurationType getConfigurationTypeChecked(RestConfigurationElementReference restElementReference) {
        Optional<ConfigurationType> configurationType = configurationTypes.stream()
                .filter(type -> type.getId().equals(restElementReference.getTypeId())).findAny();
        Preconditions.checkArgument(configurationType.isPresent(),
                "No configuration type corresponds to id \"%s\"", restElementReference.getTypeId());
        return configurationType.get();
    }

    private <P, T extends P> ElementHandle toElementHandle(ConfigurationType configurationType,
            Class<T> configurationClass,
            RestConfigurationElementReference restElementReference) {
        // The predicate matches on the element id as derived below: a repository handle for
        // repository types, and the plain id string otherwise.
        ConfigurationPredicate<P> predicate = ConfigurationPredicates.idPredicate(
                configurationType,
                getElementIdFromRestConfigurationElementReference(configurationType, restElementReference));
        ConfigurationPersistenceService<P> persistenceService = configurationManagementService
                .getEffectiveConfigurationPersistenceService(configurationClass);
        Object element = persistenceService.retrieve(predicate);

        // getOnlyElement throws unless the context created for the retrieved element exposes
        // exactly one handle.
        return Iterables.getOnlyElement(contextService.create(element).getElementHandles());
    }

    /**
     * Returns empty when no configuration type matches the handle's class. Otherwise a label is
     * always present, because unresolved handles fall back to a generated label.
     */
    public Optional<String> getLabel(ElementHandle handle) {
        return toRestElementReference(handle).map(RestConfigurationElementReference::getElementLabel);
    }

    Optional<RestConfigurationElementReference> toRestElementReference(ElementHandle handle) {
        Optional<ConfigurationType> optionalType = configurationTypes.stream()
                .filter(configurationType -> configurationType.getConfigurationClass().equals(handle.getElementClass()))
                .findAny();

        return optionalType.map(configurationType -> {
            String elementId = getElementIdFromHandleId(handle.getId());
            // resolveSafely yields an Optional, so a handle that cannot be resolved still produces
            // a reference, marked as unresolved.
            Optional<Object> resolved = handleResolverService.resolveSafely(handle);

            String label = labelOf(configurationType, elementId, resolved);
            return new RestConfigurationElementReference(configurationType.getId(),
                    configurationType.getTypeLabel(),
                    elementId,
                    label,
                    resolved.isPresent());
        });

    }

    String labelOf(ConfigurationType configurationType, String elementId, Optional<Object> resolved) {
        if (resolved.isPresent()) {
            return labelProvider.getLabel(resolved.get());
        } else {
            // Unresolved elements are labelled with the type label, a space and the element id.
            // For example, type label "Repository" with id "r1" gives "Repository r1".
            return MessageFormat.format("{0} {1}", configurationType.getTypeLabel(), elementId);
        }
    }

    String getElementIdFromHandleId(Object id) {
        // A null id fails immediately with a NullPointerException.
        Preconditions.checkNotNull(id);
        // For artifact repositories the handle id is an ArtifactRepositoryHandle whose getId
        // supplies the element id. Every other id is rendered with toString.
        if (id instanceof ArtifactRepositoryHandle) {
            return ((ArtifactRepositoryHandle) id).getId();
        }

        return id.toString();
    }

    private Object getElementIdFromRestConfigurationElementReference(ConfigurationType configurationType,
            RestConfigurationElementReference restElementReference) {
        // This is the reverse of getElementIdFromHandleId. For repository types, the REST element
        // id is looked up in the registry and the resulting handle is used as the predicate value.
        // Other types use the element id string directly.
        if (ArtifactRepository.class.isAssignableFrom(configurationType.getConfigurationClass())) {
            return artifactRepositoryRegistry.retrieveById(restElementReference.getElementId()).toHandle();
        } else {
            return restElementReference.getElementId();
        }
    }
}
