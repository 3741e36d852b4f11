/*
 * Shared base for strategies that compute a target artifact's new multi-valued link field from
 * changes to the source links. A subclass's transform diffs the previous, current and delta link
 * lists. It resolves the changed links into the target repository through the injected resolver,
 * keeps only the resolved ones and applies them to the links already on the target. The helpers
 * here diff links by target, resolve lists, normalise the target field's value into links and
 * filter for resolved results, and MultiLinkTransformResult carries the outcome.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

abstract class MultiLinkTransformation {

	/**
	 * Holds the link list to write to the target field plus the resolutions to report as added and
	 * removed; the constructor copies each list with ImmutableList.copyOf, so later changes to the
	 * caller's lists don't show through and a null element fails construction.
	 */
	static class MultiLinkTransformResult {
		private final List<ArtifactLink> newValue;
		private final List<ArtifactLinkResolution> addedResolvedValues;
		private final List<ArtifactLinkResolution> removedResolvedValues;

		MultiLinkTransformResult(List<ArtifactLink> newValue, List<ArtifactLinkResolution> addedResolvedValues,
				List<ArtifactLinkResolution> removedResolvedValues) {
			this.newValue = ImmutableList.copyOf(newValue);
			this.addedResolvedValues = ImmutableList.copyOf(addedResolvedValues);
			this.removedResolvedValues = ImmutableList.copyOf(removedResolvedValues);
		}

		public List<ArtifactLink> getNewValue() {
			return newValue;
		}

		public List<ArtifactLinkResolution> getAddedResolutionValues() {
			return addedResolvedValues;
		}

		public List<ArtifactLinkResolution> getRemovedResolutionValues() {
			return removedResolvedValues;
		}

	}

	/**
	 * Maps each source link into the target repository; in this class it is used only by
	 * resolveAll.
	 */
	private final ArtifactLinkResolver linkResolver;

	protected MultiLinkTransformation(ArtifactLinkResolver linkResolver) {
		this.linkResolver = Preconditions.checkNotNull(linkResolver);
	}

	/**
	 * Builds the new link list from the current source links, the previous source artifact when
	 * known and an optional extra delta; an empty targetArtifact or targetField means there are no
	 * existing target links to start from.
	 */
	abstract MultiLinkTransformResult transform(Integration integration, CollectionPair collectionPair,
			Optional<LogicalArtifact> previousLogicalArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply,
			LogicalArtifact logicalArtifact, Field<List<ArtifactLink>> logicalArtifactField,
			ArtifactRepositoryHandle targetRepository,
			Optional<Field<?>> targetField,
			Optional<Entity> targetArtifact);

	/**
	 * Returns an empty list when the artifact's schema lacks the field, so getAttributeChecked is
	 * only called for a declared field.
	 */
	protected List<ArtifactLink> getAttributeIfFieldPresent(LogicalArtifact previousLogicalArtifact,
			Field<List<ArtifactLink>> field) {
		if (!previousLogicalArtifact.getSchema().getFields().contains(field)) {
			return ImmutableList.of();
		}
		return previousLogicalArtifact.getAttributeChecked(field);
	}

	/**
	 * True when either list is empty; otherwise every previous repository handle must equal every
	 * current one, so all links on both sides share one repository. Example: previous to R and R
	 * with current to R gives true, while previous to R with current to R and S gives false.
	 */
	protected boolean sourceAndTargetLinksFromSameRepository(List<ArtifactLink> previousLinks,
			List<ArtifactLink> currentLinks) {
		return previousLinks.isEmpty() || currentLinks.isEmpty() || convertToHandles(previousLinks).allMatch(
				previousHandle -> convertToHandles(currentLinks).allMatch(
						currentHandle -> previousHandle.equals(currentHandle)));
	}

	private Stream<ArtifactRepositoryHandle> convertToHandles(List<ArtifactLink> linkValues) {
		return linkValues.stream().map(ArtifactLink::getTarget).map(ArtifactHandle::getRepositoryHandle);
	}

	/**
	 * Links in the delta's new value whose target matches no target in the original value, so a
	 * new link to an already linked artifact is not counted; empty when the field is unchanged,
	 * and a null original value for a changed field throws.
	 */
	protected Collection<ArtifactLink> addedValues(LogicalArtifactDelta artifactDelta,
			Field<List<ArtifactLink>> logicalArtifactField) {
		if (artifactDelta.getChangedFields().contains(logicalArtifactField)) {
			List<ArtifactLink> originalValue = Preconditions.checkNotNull(
					artifactDelta.getChangedFieldOriginalValue(logicalArtifactField));
			return artifactDelta.getArtifact().getAttributeChecked(logicalArtifactField).stream()
					.filter(link -> !linkTargetIn(originalValue, link)).collect(Collectors.toList());
		} else {
			return ImmutableList.of();
		}
	}

	/**
	 * Original links with no equal link in the delta's new value, comparing whole links with
	 * equals; empty when the field is unchanged.
	 */
	protected List<ArtifactLink> removedValues(LogicalArtifactDelta artifactDelta,
			Field<List<ArtifactLink>> logicalArtifactField) {
		if (artifactDelta.getChangedFields().contains(logicalArtifactField)) {
			List<ArtifactLink> originalValue = Preconditions.checkNotNull(artifactDelta.getChangedFieldOriginalValue(
					logicalArtifactField));
			List<ArtifactLink> deltaValue = artifactDelta.getArtifact().getAttributeChecked(
					logicalArtifactField);
			return originalValue.stream().filter(link -> !deltaValue.contains(link)).collect(Collectors.toList());
		} else {
			return ImmutableList.of();
		}
	}

	/**
	 * Compares by target handle only, so any link to the same artifact counts as present.
	 */
	protected boolean linkTargetIn(List<ArtifactLink> values, ArtifactLink link) {
		return values.stream().anyMatch(l -> l.getTarget().equals(link.getTarget()));
	}

	/**
	 * Yields one resolution per source link in the same order, unresolved ones included;
	 * resolvedValues filters them later.
	 */
	protected List<ArtifactLinkResolution> resolveAll(List<ArtifactLink> sourceValues,
			ArtifactRepositoryHandle targetRepository,
			Integration integration,
			CollectionPair collectionPair) {
		return sourceValues.stream().map(link -> linkResolver.resolve(link, targetRepository, integration,
				collectionPair)
				).collect(Collectors.toList());
	}

	/**
	 * An absent entity or field gives an empty list, as does a null attribute, because
	 * Optional.map turns a null result into empty.
	 */
	protected List<ArtifactLink> getCurrentTargetValues(Optional<Entity> targetArtifact,
			Optional<Field<?>> targetField) {
		if (!targetArtifact.isPresent()) {
			return ImmutableList.of();
		}

		Entity entity = targetArtifact.get();
		return targetField.map(field -> entity.getAttribute(field)).map(this::convertToArtifactLinks).orElse(
				ImmutableList.of());
	}

	/**
	 * A single ArtifactLink or ContainerLink becomes a one-element list, a list is returned or
	 * converted, and any other type throws IllegalArgumentException.
	 */
	private List<ArtifactLink> convertToArtifactLinks(Object value) {
		if (value instanceof ArtifactLink) {
			return ImmutableList.of((ArtifactLink)value);
		}
		if (value instanceof ContainerLink) {
			return ImmutableList.of(convertToArtifactLink((ContainerLink)value));
		}
		if (value instanceof List) {
			List<?> values = (List)value;
			if (values.isEmpty()) {
				return ImmutableList.of();
			}
			// The element type is judged from the first element alone, and an ArtifactLink list is
			// returned by cast rather than copied.
			Object sample = values.get(0);
			if (sample instanceof ArtifactLink) {
				return (List<ArtifactLink>)values;
			} else if (sample instanceof ContainerLink) {
				return values.stream()
						.map(ContainerLink.class::cast)
						.map(this::convertToArtifactLink)
						.collect(Collectors.toList());
			}
			throw new IllegalArgumentException(
					MessageFormat.format("{0} requires a single- or multi-value of type ArtifactLink or "
							+ "ContainerLink. Received multi-value of type {1}",
							MultiLinkTransform.class.getSimpleName(), sample.getClass().getSimpleName()));
		}
		throw new IllegalArgumentException(
				MessageFormat.format("{0} requires a single- or multi-value of type ArtifactLink or ContainerLink. "
						+ "Received value of type {1}",
						MultiLinkTransform.class.getSimpleName(), value.getClass().getSimpleName()));
	}

	/**
	 * A ContainerLink without a target throws NullPointerException naming that link.
	 */
	protected ArtifactLink convertToArtifactLink(ContainerLink link) {
		return ArtifactLink.create(Preconditions.checkNotNull(link.getTarget(), MessageFormat.format(
				"{0} should have a target handle.", link)));
	}

	/**
	 * Keeps only RESOLVED resolutions and unwraps their resolved link, so each RESOLVED resolution
	 * must carry one.
	 */
	protected List<ArtifactLink> resolvedValues(List<ArtifactLinkResolution> linkResolutions) {
		return linkResolutions.stream().filter(resolved()).map(
				r -> r.getResolved().get()).collect(Collectors.toList());
	}

	protected Predicate<ArtifactLinkResolution> resolved() {
		return resolution -> resolution.getStatus() == ArtifactLinkResolution.Status.RESOLVED;
	}

}
