package com.selvovo.hub.configuration;

import com.selvovo.hub.context.ElementHandle;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A service that indicates whether it can participate in "resolving" a label mapping between two configurations. These
 * services indicate if they are applicable for a given element handle by being "applicable" to a configuration type.
 * Once this has been determined their {@link #resolve(List, Map)} is invoked. Labels that are unmatched by any
 * resolver are defaulted to their own label (i.e. they are matches). Only labels that are resolved by some resolver are
 * non-default.
 */
public interface ConfigurationDeltaTransformationLabelMappingResolver {

	/**
	 * Must return true before resolve is called for the element; unmatched elements keep their own
	 * label.
	 */
	public boolean isApplicable(ElementHandle element);

	/**
	 * Resolves the preferred resolution of the given element from a list of possible resolutions.
	 *
	 * @param possibleMatches
	 *            that are candidates to map against the element
	 * @param fromConfigurationToTargetConfigurationIdMap
	 *            representing possible mappings
	 * @return the {@link ElementHandle} that represents the possible match, or {@link Optional#empty()} if there is no
	 *         satisfactory resolution of this element handle
	 */
	public Optional<ElementHandle> resolve(List<ElementHandle> possibleMatches,
			Map<ElementHandle, ElementHandle> fromConfigurationToTargetConfigurationIdMap);
}
