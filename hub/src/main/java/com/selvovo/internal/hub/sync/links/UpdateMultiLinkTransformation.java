/*
 * Updates the target field's existing links by the difference between the previous and current
 * source links, widened by an optional extra delta. Removed and added links are each resolved into
 * the target repository. Resolved removals and then resolved additions are applied to the target's
 * current links, and every resolution, resolved or not, is reported.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class UpdateMultiLinkTransformation extends MultiLinkTransformation {

	@Inject
	UpdateMultiLinkTransformation(ArtifactLinkResolver linkResolver) {
		super(linkResolver);
	}

	@Override
	MultiLinkTransformResult transform(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifact> previousLogicalArtifact, Optional<LogicalArtifactDelta> additionalDeltaToApply,
			LogicalArtifact logicalArtifact, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository, Optional<Field<?>> targetField,
			Optional<Entity> targetArtifact) {
		List<ArtifactLink> previousValues = previousLogicalArtifact.map(
				previous -> getAttributeIfFieldPresent(previous, logicalArtifactField)).orElse(
						ImmutableList.of());
		List<ArtifactLink> currentValues = logicalArtifact.getAttributeChecked(logicalArtifactField);
		Preconditions.checkArgument(sourceAndTargetLinksFromSameRepository(previousValues, currentValues),
				"Current and previous artifact links must be from the same repository. "
						+ "Previous Artifact Links: %s. Current Artifact Links: %s",
				previousValues, currentValues);

		// removeAll compares whole links with equals. Example: previous A, B and current B, C give
		// removed A and added C; with no previous artifact every current link counts as added.
		List<ArtifactLink> removedValues = new ArrayList<>(previousValues);
		removedValues.removeAll(currentValues);
		List<ArtifactLink> addedValues = new ArrayList<>(currentValues);
		addedValues.removeAll(previousValues);

		// Delta links are appended only when their target is not yet listed, which also drops
		// repeats within the delta itself.
		additionalDeltaToApply.ifPresent(artifactDelta -> {
			removedValues(artifactDelta, logicalArtifactField).stream()
					.filter(link -> !linkTargetIn(removedValues, link))
					.forEach(removedValues::add);
			addedValues(artifactDelta, logicalArtifactField).stream()
					.filter(link -> !linkTargetIn(addedValues, link))
					.forEach(addedValues::add);
		});

		List<ArtifactLinkResolution> removedResolutions = resolveAll(removedValues, targetRepository, integration,
				collectionPair);
		List<ArtifactLinkResolution> addedResolutions = resolveAll(addedValues, targetRepository, integration,
				collectionPair);
		// Only RESOLVED resolutions reach the builder, with removals passed before additions.
		List<ArtifactLink> resultLinks = new ArtifactLinkListBuilder(getCurrentTargetValues(targetArtifact,
				targetField)).removeLinks(resolvedValues(removedResolutions))
						.addLinks(resolvedValues(addedResolutions))
						.build();

		return new MultiLinkTransformResult(resultLinks, addedResolutions, removedResolutions);
	}
}
