/*
 * Checks that a collection pair and its reverse pair configure conflict resolution as mirror
 * images. Their default strategies must combine validly. When field conflict resolution is
 * licensed, their per-field strategies must combine validly too. A valid combination is both NONE,
 * or one side using the source value while the other uses the target value. A pair with no
 * conflict resolution counts as default NONE with no field strategies.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.ConflictResolutionStrategy;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.license.HubFeatures;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ConflictResolutionValidator {

	/**
	 * Decides whether per-field strategies are checked at all.
	 */
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	ConflictResolutionValidator(LicensedFeatureService licensedFeatureService) {
		this.licensedFeatureService = licensedFeatureService;
	}

	boolean hasValidConflictResolutionCombinations(CollectionPair pair, CollectionPair reversePair) {
		// The field check runs only when the default strategies already pass.
		return defaultStrategyIsValid(pair, reversePair)
				&& fieldConflictResolutionsAreValid(pair, reversePair);
	}

	private boolean defaultStrategyIsValid(CollectionPair pair, CollectionPair reversePair) {
		ConflictResolutionStrategy strategy = getDefaultConflictResolutionStrategy(pair);
		ConflictResolutionStrategy reverseStrategy = getDefaultConflictResolutionStrategy(reversePair);
		return isValidConflictResolutionStrategyCombination(strategy, reverseStrategy);
	}


	private boolean fieldConflictResolutionsAreValid(CollectionPair pair, CollectionPair reversePair) {
		// Without the licence, any field resolutions are accepted as they stand.
		if (!licensedFeatureService.isLicensed(HubFeatures.FIELD_CONFLICT_RESOLUTION)) {
			return true;
		}
		Map<FieldDescriptor<?>, ConflictResolutionStrategy> resolutions = computeFieldResolutionMap(pair);
		Map<FieldDescriptor<?>, ConflictResolutionStrategy> reverseResolutions = computeFieldResolutionMap(
				reversePair);
		// Both sides must name the same fields, which also guarantees the reverse lookup finds an
		// entry. For example, {a: USE_SOURCE} against {a: USE_TARGET} passes; against {a:
		// USE_SOURCE} it fails, and against an empty map it fails.
		return resolutions.keySet().equals(reverseResolutions.keySet()) &&
				resolutions.entrySet()
						.stream()
						.allMatch(e -> isValidConflictResolutionStrategyCombination(e.getValue(),
								reverseResolutions.get(e.getKey())));
	}

	private boolean isValidConflictResolutionStrategyCombination(ConflictResolutionStrategy strategy,
			ConflictResolutionStrategy pairedStrategy) {
		// Two sides taking the same side's value, or NONE paired with anything but NONE, fail; a
		// null strategy matches none of these cases and fails.
		return (isNone(strategy) && isNone(pairedStrategy))
				|| (isUseSource(strategy) && isUseTarget(pairedStrategy))
				|| (isUseTarget(strategy) && isUseSource(pairedStrategy));
	}

	private Map<FieldDescriptor<?>, ConflictResolutionStrategy> computeFieldResolutionMap(CollectionPair pair) {
		return pair.getConflictResolution()
				.map(ConflictResolution::getFieldConflictResolutions)
				.map(this::toMap)
				.orElseGet(ImmutableMap::of);
	}

	private Map<FieldDescriptor<?>, ConflictResolutionStrategy> toMap(
			List<FieldConflictResolution> fieldConflictResolutions) {
		// Collectors.toMap throws IllegalStateException if one field appears twice, and
		// NullPointerException on a null strategy.
		return fieldConflictResolutions
				.stream()
				.collect(Collectors.toMap(FieldConflictResolution::getField, FieldConflictResolution::getStrategy));
	}

	private ConflictResolutionStrategy getDefaultConflictResolutionStrategy(CollectionPair pair) {
		// A missing conflict resolution is treated as NONE, so two pairs without one are valid
		// together.
		return pair.getConflictResolution()
				.map(ConflictResolution::getDefaultStrategy)
				.orElse(ConflictResolutionStrategy.NONE);
	}

	private boolean isNone(ConflictResolutionStrategy strategy) {
		return ConflictResolutionStrategy.NONE.equals(strategy);
	}

	private boolean isUseSource(ConflictResolutionStrategy strategy) {
		return ConflictResolutionStrategy.USE_SOURCE_COLLECTION_VALUE.equals(strategy);
	}

	private boolean isUseTarget(ConflictResolutionStrategy strategy) {
		return ConflictResolutionStrategy.USE_TARGET_COLLECTION_VALUE.equals(strategy);
	}
}
