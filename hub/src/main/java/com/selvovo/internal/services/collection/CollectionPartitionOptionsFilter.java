/*
 * Removes the options that the current license does not allow and keeps the remaining options in
 * their original order. Options tagged as internal types are dropped unless the licensed
 * internal-type data lists the repository's connector kind. Options tagged as time-tracking
 * artifacts are dropped unless that feature is licensed.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.timetracking.TimeTrackingArtifactTypes;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.license.HubFeatures;
import com.selvovo.services.license.InternalTypeConnectors;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionOptionsFilter {

	private final LicensedFeatureService licensedFeatureService;

	@Inject
	CollectionPartitionOptionsFilter(LicensedFeatureService licensedFeatureService) {
		this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
	}

	Options filter(ArtifactRepositoryHandle repositoryHandle, Options unfilteredOptions) {
		return Options.create(unfilteredOptions
				.stream()
				.filter(internalTypeFilter(repositoryHandle))
				.filter(timeTrackingTypeFilter())
				.collect(Collectors.toList()));
	}

	private Predicate<ValueWithLabel> timeTrackingTypeFilter() {
		// License checks run once per filter call, when the predicate is built, not once per
		// option.
		if (licensedFeatureService.isLicensed(HubFeatures.TIME_TRACKING_ARTIFACT_TYPES)) {
			return Predicates.alwaysTrue();
		} else {
			return (option) -> !option.hasTag(TimeTrackingArtifactTypes.TIME_TRACKING_ARTIFACT);
		}
	}

	private Predicate<ValueWithLabel> internalTypeFilter(ArtifactRepositoryHandle repositoryHandle) {
		if (internalTypesLicensedForRepository(repositoryHandle)) {
			return Predicates.alwaysTrue();
		} else {
			return (option) -> !option.hasTag(StandardOptionTags.INTERNAL_TYPE);
		}
	}

	/**
	 * Missing feature data counts as not licensed, so internal types are then hidden for every
	 * repository.
	 */
	private boolean internalTypesLicensedForRepository(ArtifactRepositoryHandle repositoryHandle) {
		return licensedFeatureService
				.getLicensedFeatureData(HubFeatures.REPOSITORY_COLLECTION_INTERNAL_TYPES)
				.map(InternalTypeConnectors::getConnectorKinds)
				.map(connectorKinds -> connectorKinds.contains(repositoryHandle.getConnectorKind()))
				.orElse(false);
	}

}
