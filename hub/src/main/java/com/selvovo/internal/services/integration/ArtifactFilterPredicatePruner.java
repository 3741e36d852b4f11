package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Prunes artifact filter predicates that are invalid for an artifact model
 */
@Component
class ArtifactFilterPredicatePruner {

	private final Provider<ArtifactModelService> artifactModelService;

	@Inject
	ArtifactFilterPredicatePruner(Provider<ArtifactModelService> artifactModelService) {
		this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
	}

	/**
	 * Prunes an {@link ArtifactFilterPredicate}
	 * 
	 * @return a new predicate, or <code>null</code> if it became empty and should be pruned
	 */
	@Nullable
	public ArtifactFilterPredicate prune(ArtifactFilterPredicate predicate, ArtifactModel model) {
		// AND and OR predicates are pruned recursively, one child at a time; any other predicate
		// is kept or dropped as a whole, based on its validity.
		if (predicate instanceof AndArtifactFilterPredicate) {
			return pruneAndPredicate(predicate, model);
		} else if (predicate instanceof OrArtifactFilterPredicate) {
			return pruneOrPredicate(predicate, model);
		}
		return prunePredicate(predicate, model);
	}

	/**
	 * Prunes an OR {@link ArtifactFilterPredicate}
	 * 
	 * @return a new predicate, or <code>null</code> if it became empty and should be pruned
	 */
	@Nullable
	private ArtifactFilterPredicate pruneOrPredicate(ArtifactFilterPredicate predicate, ArtifactModel model) {
		OrArtifactFilterPredicate orPredicate = (OrArtifactFilterPredicate) predicate;
		// Children that prune to null are dropped. For example, OR(a, b) with b invalid becomes
		// OR(a), and the OR is dropped only when every child is invalid.
		List<ArtifactFilterPredicate> updatedPredicates = orPredicate
		// @formatter:off
				.getPredicates()
					.stream()
					.map(p -> prune(p, model))
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
		// @formatter:on

		// a single remaining predicate is kept wrapped in an OR predicate
		if (updatedPredicates.size() != 0) {
			return ArtifactFilterPredicate.createOrFilterPredicate(updatedPredicates);
		} else {
			return null;
		}
	}

	/**
	 * Prunes an AND {@link ArtifactFilterPredicate}
	 * 
	 * @return a new predicate, or <code>null</code> if it became empty and should be pruned
	 */
	@Nullable
	private ArtifactFilterPredicate pruneAndPredicate(ArtifactFilterPredicate predicate, ArtifactModel model) {
		AndArtifactFilterPredicate andPredicate = (AndArtifactFilterPredicate) predicate;
		// Pruning an AND only removes its invalid children, so AND(a, b) with b invalid becomes
		// AND(a), which matches more artifacts than before.
		List<ArtifactFilterPredicate> updatedPredicates = andPredicate
		// @formatter:off
			.getPredicates()
				.stream()
				.map(p -> prune(p, model))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		// @formatter:on

		// a single remaining predicate is kept wrapped in an AND predicate
		if (updatedPredicates.size() != 0) {
			return ArtifactFilterPredicate.createAndFilterPredicate(updatedPredicates);
		} else {
			return null;
		}
	}

	/**
	 * Prunes a {@link ArtifactFilterPredicate}
	 * 
	 * @return a new predicate, or <code>null</code> if it became invalid
	 */
	@Nullable
	private ArtifactFilterPredicate prunePredicate(ArtifactFilterPredicate predicate, ArtifactModel model) {
		if (isValid(predicate, model)) {
			return predicate;
		}

		return null;
	}

	/**
	 * Determines if a {@link ArtifactFilterPredicate} is valid for the provided model.
	 */
	public boolean isValid(ArtifactFilterPredicate predicate, ArtifactModel model) {
		ValidationStatus status = new ValidationStatus();
		predicate.validate(status, (OptionsProvider) artifactModelService.get(), model);
		return (!status.isError());
	}

}
