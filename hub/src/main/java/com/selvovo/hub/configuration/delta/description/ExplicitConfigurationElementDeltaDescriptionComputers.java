/*
 * Narrows the injected set of all delta description computers to the explicit ones by dropping
 * every reflective and default computer. The description service can then try these first and keep
 * the broad computers as ordered fallbacks.
 */
package com.selvovo.hub.configuration.delta.description;

import static com.google.common.base.Predicates.not;
import static com.google.common.collect.ImmutableSet.toImmutableSet;

import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Returns all {@link ConfigurationElementDeltaDescriptionComputer}s except the {@link ReflectiveConfigurationElementDeltaDescriptionComputer}s and
 * {@link DefaultConfigurationElementDeltaDescriptionComputer}
 */
@Component
public class ExplicitConfigurationElementDeltaDescriptionComputers {

	private final Set<ConfigurationElementDeltaDescriptionComputer> explicitComputers;

	@Inject
	ExplicitConfigurationElementDeltaDescriptionComputers(
			Set<ConfigurationElementDeltaDescriptionComputer> configurationElementDeltaDescriptionComputers) {

		// Filtering by isInstance also drops subclasses of the reflective computer. The result is
		// an immutable set built once at construction and returned as is by get.
		this.explicitComputers = configurationElementDeltaDescriptionComputers.stream()
				.filter(not(ReflectiveConfigurationElementDeltaDescriptionComputer.class::isInstance))
				.filter(not(DefaultConfigurationElementDeltaDescriptionComputer.class::isInstance)).collect(toImmutableSet());
	}

	public Set<ConfigurationElementDeltaDescriptionComputer> get() {
		return explicitComputers;
	}

}
