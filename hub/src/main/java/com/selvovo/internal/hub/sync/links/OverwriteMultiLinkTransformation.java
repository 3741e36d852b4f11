/*
 * Rebuilds the target field's links so they mirror the current source links, then applies any
 * extra delta on top. transform resolves every current source link, plus the links the optional
 * delta removes and adds, each deduplicated by target. The resolved current links decide which
 * existing target links survive and which are created, after which resolved removals and additions
 * are applied. The result reports current and added resolutions together and no removed ones; the
 * steps run in a fixed order because the removed list is cleared only after it has been applied.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class OverwriteMultiLinkTransformation extends MultiLinkTransformation {

	@Inject
	OverwriteMultiLinkTransformation(ArtifactLinkResolver linkResolver) {
		super(linkResolver);
	}

	@Override
	MultiLinkTransformResult transform(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifact> previousLogicalArtifact, Optional<LogicalArtifactDelta> additionalDeltaToApply,
			LogicalArtifact logicalArtifact, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository, Optional<Field<?>> targetField,
			Optional<Entity> targetArtifact) {
		List<ArtifactLinkResolution> currentLinkResolutions = computeCurrent(integration, collectionPair,
				previousLogicalArtifact, logicalArtifact, logicalArtifactField, targetRepository);
		List<ArtifactLinkResolution> removedLinkResolutions = computeRemoved(integration, collectionPair,
				additionalDeltaToApply, logicalArtifactField, targetRepository);
		List<ArtifactLinkResolution> addedLinkResolutions = computeAdded(integration, collectionPair,
				additionalDeltaToApply, logicalArtifactField, targetRepository);
		// Must run before the added list is extended and the removed list cleared below, because
		// those steps would change what gets applied.
		List<ArtifactLink> resultLinks = computeResultLinks(targetArtifact, targetField, currentLinkResolutions,
				removedLinkResolutions, addedLinkResolutions);

		// Adds current resolutions whose original link is not already among the added resolutions.
		currentLinkResolutions.stream()
				.filter(currentLinkResolution -> addedLinkResolutions.stream()
						.noneMatch(linkResolution -> linkResolution.getOriginal().equals(
								currentLinkResolution.getOriginal())))
				.forEach(addedLinkResolutions::add);
		// Removed resolutions are not reported in the result.
		removedLinkResolutions.clear();

		// Unresolved current resolutions are reported too, since only resultLinks is filtered by
		// status.
		return new MultiLinkTransformResult(resultLinks, addedLinkResolutions, removedLinkResolutions);
	}

	/**
	 * Resolves every current source link, not only changed ones; the previous values serve only
	 * the repository check.
	 */
	private List<ArtifactLinkResolution> computeCurrent(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifact> previousLogicalArtifact, LogicalArtifact logicalArtifact,
			Field<List<ArtifactLink>> logicalArtifactField, ArtifactRepositoryHandle targetRepository) {
		List<ArtifactLink> previousValues = previousLogicalArtifact.map(
				previous -> getAttributeIfFieldPresent(previous, logicalArtifactField)).orElse(
						ImmutableList.of());
		List<ArtifactLink> currentValues = logicalArtifact.getAttributeChecked(logicalArtifactField);
		// Throws IllegalArgumentException when previous and current links point into different
		// repositories.
		Preconditions.checkArgument(sourceAndTargetLinksFromSameRepository(previousValues, currentValues),
				"Current and previous artifact links must be from the same repository. "
						+ "Previous Artifact Links: %s. Current Artifact Links: %s",
				previousValues, currentValues);

		// The returned copy is immutable, so the caller can only read it.
		return ImmutableList.copyOf(resolveAll(currentValues, targetRepository, integration, collectionPair));
	}

	private List<ArtifactLinkResolution> computeRemoved(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository) {
		return computeLinkResolution(this::removedValues, integration, collectionPair,
				additionalDeltaToApply, logicalArtifactField, targetRepository);
	}

	private List<ArtifactLinkResolution> computeAdded(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository) {
		return computeLinkResolution(this::addedValues, integration, collectionPair,
				additionalDeltaToApply, logicalArtifactField, targetRepository);
	}

	/**
	 * Applies the given diff function to the delta and keeps the first link per target; with no
	 * delta the result is empty. Example: a delta yielding links to X, X and Y gives two
	 * resolutions, one for the first X link and one for Y.
	 */
	private List<ArtifactLinkResolution> computeLinkResolution(BiFunction<LogicalArtifactDelta, Field<List<ArtifactLink>>,
			Collection<ArtifactLink>> computeFunction, Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository) {
		List<ArtifactLink> addedValues = new ArrayList<>();
		additionalDeltaToApply
				.ifPresent(artifactDelta -> computeFunction.apply(artifactDelta, logicalArtifactField)
						.stream()
						.filter(link -> !linkTargetIn(addedValues, link))
						.forEach(addedValues::add));

		return resolveAll(addedValues, targetRepository, integration, collectionPair);
	}

	/**
	 * Starts from the overwrite base built from the target's links and the current resolutions,
	 * then passes the resolved removed links and then the resolved added links to
	 * ArtifactLinkListBuilder.
	 */
	private List<ArtifactLink> computeResultLinks(Optional<Entity> targetArtifact, Optional<Field<?>> targetField,
			List<ArtifactLinkResolution> currentLinkResolutions, List<ArtifactLinkResolution> removedLinkResolutions,
			List<ArtifactLinkResolution> addedLinkResolutions) {
		List<ArtifactLink> currentTargetValues = getCurrentTargetValues(targetArtifact, targetField);
		return new ArtifactLinkListBuilder(getNewValueWhenOverwrite(currentTargetValues, currentLinkResolutions))
				.removeLinks(resolvedValues(removedLinkResolutions))
				.addLinks(resolvedValues(addedLinkResolutions))
				.build();
	}

	/**
	 * Keeps existing target links whose target a resolved current link points to, reusing those
	 * link objects, and creates links for resolved targets not yet present; all other target links
	 * are dropped. Example: target links to A and B with resolutions to B and C give the existing
	 * B link plus a new C link. Collecting into a HashSet means the output order does not follow
	 * either input.
	 */
	private List<ArtifactLink> getNewValueWhenOverwrite(List<ArtifactLink> currentTargetValues,
			List<ArtifactLinkResolution> currentLinkResolutions) {
		List<ArtifactHandle> currentResolvedHandles = currentLinkResolutions.stream()
				.filter(resolved())
				.map(this::getResolvedLinksTarget)
				.collect(Collectors.toList());

		List<ArtifactHandle> currentTargetHandles = currentTargetValues.stream()
				.map(ArtifactLink::getTarget)
				.collect(Collectors.toList());

		// Keeps existing target links whose targets are among the resolved handles
		Set<ArtifactLink> newValues = currentTargetValues.stream()
				.filter(link -> isLinkAlreadyResolved(currentResolvedHandles, link))
				.collect(Collectors.toCollection(HashSet::new));

		// Adds all resolved links that were not already present
		currentResolvedHandles.stream()
				.filter(handle -> !currentTargetHandles.contains(handle))
				.map(ArtifactLink::create)
				.forEach(newValues::add);

		return ImmutableList.copyOf(newValues);
	}

	/**
	 * Called only on RESOLVED resolutions, whose resolved link is present.
	 */
	private ArtifactHandle getResolvedLinksTarget(ArtifactLinkResolution linkResolution) {
		return linkResolution.getResolved().get().getTarget();
	}

	/**
	 * Matches on the target handle, not on the link itself.
	 */
	private boolean isLinkAlreadyResolved(List<ArtifactHandle> currentResolvedHandles, ArtifactLink link) {
		return currentResolvedHandles.contains(link.getTarget());
	}
}
