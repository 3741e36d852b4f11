/*
 * Turns a configuration delta into a display description. The delta's removed, created and updated
 * elements are flattened into element deltas, and each one is described by a computer chosen from
 * the element's runtime class. Selection tries the explicit computers first, then the reflective
 * one, then the default one, which accepts any class, so every element gets a description. The
 * id-to-label map is handed unchanged to whichever computer is chosen.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaDescriptionService {

	private final ExplicitConfigurationElementDeltaDescriptionComputers explicitConfigurationElementDeltaDescriptionComputers;
	/**
	 * The reflective computer, consulted only when no explicit computer accepts the element's
	 * class.
	 */
	private final ReflectiveConfigurationElementDeltaDescriptionComputer serializedDiffBasedConfigurationElementDeltaDescriptionComputer;
	private final DefaultConfigurationElementDeltaDescriptionComputer defaultConfigurationElementDeltaDescriptionComputer;

	@Inject
	ConfigurationDeltaDescriptionService(
			ExplicitConfigurationElementDeltaDescriptionComputers explicitConfigurationElementDeltaDescriptionComputers,
			ReflectiveConfigurationElementDeltaDescriptionComputer serializedDiffBasedConfigurationElementDeltaDescriptionComputer,
			DefaultConfigurationElementDeltaDescriptionComputer defaultConfigurationElementDeltaDescriptionComputer) {
		this.explicitConfigurationElementDeltaDescriptionComputers = explicitConfigurationElementDeltaDescriptionComputers;
		this.serializedDiffBasedConfigurationElementDeltaDescriptionComputer = serializedDiffBasedConfigurationElementDeltaDescriptionComputer;
		this.defaultConfigurationElementDeltaDescriptionComputer = defaultConfigurationElementDeltaDescriptionComputer;
	}

	/**
	 * Output order follows convertToConfigurationElementDeltas: all removals, then creations, then
	 * updates, each group in the order the delta's collections yield them.
	 */
	public ConfigurationDeltaDescription toDescription(ConfigurationDelta delta, Map<Object, String> elementIdToLabelMap) {
		List<ConfigurationElementDeltaDescription> elementDescriptions = convertToConfigurationElementDeltas(delta).stream()
				.map(d -> createDescription(d, elementIdToLabelMap)).collect(Collectors.toList());

		return new ConfigurationDeltaDescription(elementDescriptions);
	}

	private List<ConfigurationElementDelta> convertToConfigurationElementDeltas(ConfigurationDelta delta) {
		ImmutableList.Builder<ConfigurationElementDelta> elementDeltas = ImmutableList.builder();

		// Removed elements are added first, so reordering these three lines reorders the
		// descriptions that toDescription returns.
		delta.getRemovedElements().stream().map(ConfigurationElementDelta::createRemoved).forEach(elementDeltas::add);
		delta.getCreatedElements().stream().map(ConfigurationElementDelta::createCreated).forEach(elementDeltas::add);
		delta.getUpdatedElements().stream().map(ConfigurationElementDelta::createUpdated).forEach(elementDeltas::add);

		return elementDeltas.build();
	}

	private ConfigurationElementDeltaDescription createDescription(ConfigurationElementDelta delta, Map<Object, String> elementIdToLabelMap) {
		return findApplicableDescriptionComputer(delta).toDescription(delta, elementIdToLabelMap);
	}

	private ConfigurationElementDeltaDescriptionComputer findApplicableDescriptionComputer(ConfigurationElementDelta delta) {
		Class<?> elementClass = delta.getElement().getClass();
		// The explicit computers come from a Set, so if more than one accepts the same class,
		// which one findFirst picks depends on that set's iteration order, not on any ranking.
		Optional<ConfigurationElementDeltaDescriptionComputer> computer = explicitConfigurationElementDeltaDescriptionComputers.get().stream()
				.filter(c -> c.isApplicable(elementClass)).findFirst();

		if (computer.isPresent()) {
			return computer.get();
		}

		if (serializedDiffBasedConfigurationElementDeltaDescriptionComputer.isApplicable(elementClass)) {
			return serializedDiffBasedConfigurationElementDeltaDescriptionComputer;
		}

		// The default computer's isApplicable always returns true, so it needs no check, and this
		// method never returns null.
		return defaultConfigurationElementDeltaDescriptionComputer;
	}

}
