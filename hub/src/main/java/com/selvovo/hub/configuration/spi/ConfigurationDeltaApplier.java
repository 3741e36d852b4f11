/*
 * Applies a configuration delta to the Hub's configuration in two stages: the transformer first
 * rewrites the delta using the handle-to-label map, then each created, updated and removed element
 * is persisted one at a time. For each element, the locator picks a configuration service by the
 * element's most specific configuration type. The management service supplies a persistence
 * service for the element's runtime class. A descriptor built from that type yields the element's
 * id and an id predicate.
 */
package com.selvovo.hub.configuration.spi;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.internal.hub.configuration.delta.transform.ConfigurationDeltaTransformer;
import com.selvovo.internal.hub.configuration.types.ModelClassDescriptor;

import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Applies a {@link ConfigurationDelta} to the Hub's config.
 */
@Component
public class ConfigurationDeltaApplier {
	private final ConfigurationDeltaTransformer configurationDeltaTransformer;
	private final ConfigurationManagementService configurationManagementService;
	private final ConfigurationTypeService configurationTypeService;
	private final ConfigurationServiceLocator configurationServiceLocator;

	@Inject
	ConfigurationDeltaApplier(ConfigurationDeltaTransformer configurationDeltaTransformer,
			ConfigurationManagementService configurationManagementService,
			ConfigurationTypeService configurationTypeService, ConfigurationServiceLocator configurationServiceLocator) {
		this.configurationDeltaTransformer = configurationDeltaTransformer;
		this.configurationManagementService = configurationManagementService;
		this.configurationTypeService = configurationTypeService;
		this.configurationServiceLocator = configurationServiceLocator;
	}

	/**
	 * Transforms the given configuration delta and applies it to the Hub's config.
	 *
	 * @param delta
	 */
	public void applyConfigurationDelta(ConfigurationDelta delta,
			Map<ElementHandle, String> configurationElementHandlesToLabels) {
		// The label map is handed only to the transformer; the persistence step works solely on
		// the transformed delta.
		ConfigurationDelta transformed = configurationDeltaTransformer.transform(delta,
				configurationElementHandlesToLabels);

		applyDeltaUsingPersistenceServices(transformed);
	}

	/**
	 * Applies the given configuration delta directly to the Hub's config
	 * using the available {@link ConfigurationPersistenceService persistence services}.
	 */
	private <T> void applyDeltaUsingPersistenceServices(ConfigurationDelta delta) {
		// Creations run first, then updates, then removals, each list in its own order; an
		// exception on one element propagates out of forEach and skips the elements after it,
		// since only NotFoundException on removal is caught.
		delta.getCreatedElements().forEach(e -> persistElement(e, ConfigurationElementDelta.Type.CREATE));
		delta.getUpdatedElements()
				.forEach(d -> persistElement(d.getUpdatedElement(), ConfigurationElementDelta.Type.UPDATE));
		delta.getRemovedElements().forEach(e -> persistElement(e, ConfigurationElementDelta.Type.REMOVE));
	}

	@SuppressWarnings("unchecked")
	private <P, T extends P> void persistElement(T configurationElement, ConfigurationElementDelta.Type changeType) {
		ConfigurationService<Object, P> configurationService = (ConfigurationService<Object, P>) configurationServiceLocator
				.findApplicableConfigurationService(configurationElement);
		// The runtime class, not the declared type, selects both the persistence service and the
		// most specific configuration type.
		Class<T> elementClass = getClass(configurationElement);
		ConfigurationPersistenceService<T> persistenceService = configurationManagementService
				.getEffectiveConfigurationPersistenceService(elementClass);
		ConfigurationType type = configurationTypeService.getMostSpecificConfigurationType(elementClass);
		ModelClassDescriptor<T> descriptor = new ModelClassDescriptor<T>(type);
		// The id predicate is used only by the artifact repository branches below, but it is
		// computed for every element, so the descriptor must be able to read an id from any
		// element passed in.
		ConfigurationPredicate<T> predicate = descriptor.getIdPredicate(descriptor.getId(configurationElement));
		switch (changeType) {
		case CREATE:
			// Artifact repositories are written through the persistence service with the id
			// predicate; every other element goes through its configuration service.
			if (configurationElement instanceof ArtifactRepository) {
				persistenceService.create(predicate, configurationElement);
			} else {
				configurationService.create(configurationElement);
			}
			break;
		case UPDATE:
			if (configurationElement instanceof ArtifactRepository) {
				persistenceService.update(predicate, configurationElement);
			} else {
				configurationService.update(configurationElement);
			}
			break;
		// Removal always goes through the configuration service by id, whatever the element's
		// class.
		case REMOVE:
			try {
				configurationService.delete(descriptor.getId(configurationElement));
			} catch (NotFoundException e) {
				// ignored; element is already removed
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> getClass(T object) {
		return (Class<T>) object.getClass();
	}

}
