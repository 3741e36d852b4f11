/*
 * Decides whether two artifact deltas make the same change. deltasAreEquivalent first requires
 * both deltas to change the same fields. It then checks link fields by the target sets that
 * addedValues and removedValues derive from each delta's artifact versus its original artifact.
 * Finally it compares the remaining fields by their current values.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class understands the core Hub artifact model and is able to compare two deltas to know if they can be
 * considered equivalent.
 * <p/>
 * Link fields are compared by the link targets that each delta adds and removes; all other changed fields are
 * compared by their values.
 */
class LogicalArtifactDeltaEquivalencyComparator {

	public boolean deltasAreEquivalent(LogicalArtifactDelta d1, LogicalArtifactDelta d2) {
		Preconditions.checkNotNull(d1);
		Preconditions.checkNotNull(d2);

		// Once the changed-field sets match, the later streams can walk only d1's fields, because
		// d2 changes exactly the same ones.
		if (!d1.getChangedFields().equals(d2.getChangedFields())) {
			return false;
		}

		// The link check runs first, and && skips the value comparison as soon as any link field
		// differs.
		return areLinkValuesEquivalent(d1, d2) && areNonLinkValuesEqual(d1, d2);
	}

	private boolean areLinkValuesEquivalent(LogicalArtifactDelta d1, LogicalArtifactDelta d2) {
		return d1
				.getChangedFields()
				.stream()
				.filter(FieldPredicates.ofType(ArtifactLink.class))
				.allMatch(
						f -> linkDeltaIsEquivalent(d1, d2, f));
	}

	private boolean areNonLinkValuesEqual(LogicalArtifactDelta d1, LogicalArtifactDelta d2) {
		return d1
				.getChangedFields()
				.stream()
				.filter(FieldPredicates.ofType(ArtifactLink.class).negate())
				.allMatch(
						f -> fieldValuesAreEqual(d1.getArtifact(), d2.getArtifact(), f));
	}

	private boolean fieldValuesAreEqual(LogicalArtifact a1, LogicalArtifact a2, Field<?> f) {
		boolean emptyInA1 = a1.isAttributeEmpty(f);
		boolean emptyInA2 = a2.isAttributeEmpty(f);
		// Because && binds tighter than ||, this reads as (both empty) or (neither empty and
		// values equal). Two empty attributes match whatever they hold, and getAttributeChecked is
		// only reached when both are non-empty.
		return ((emptyInA1 && emptyInA2) || !emptyInA1 && !emptyInA2
				&& Objects.equals(a1.getAttributeChecked(f), a2.getAttributeChecked(f)));
	}

	private boolean linkDeltaIsEquivalent(LogicalArtifactDelta d1, LogicalArtifactDelta d2, Field<?> f) {
		// compare the link targets removed and added by each delta
		Set<ArtifactHandle> removedValues1 = removedValues(d1, f);
		Set<ArtifactHandle> removedValues2 = removedValues(d2, f);
		// The added targets are only computed when the removed targets already agree.
		if (removedValues1.equals(removedValues2)) {
			Set<ArtifactHandle> addedValues1 = addedValues(d1, f);
			Set<ArtifactHandle> addedValues2 = addedValues(d2, f);
			return addedValues1.equals(addedValues2);
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	Set<ArtifactHandle> addedValues(LogicalArtifactDelta d, Field<?> f) {
		// A field of exactly the ArtifactLink type holds one link. Any other field reaching this
		// method is cast, unchecked, to a list of links.
		if (f.getType() == ArtifactLink.class) {
			Field<ArtifactLink> linkField = (Field<ArtifactLink>) f;
			ArtifactLink newValue = d.getArtifact().getAttribute(linkField);
			ArtifactLink oldValue = d.getOriginalArtifact().getAttribute(linkField);
			// With old target A and new target B this yields {B}. It yields nothing when the
			// targets match or the new value is null.
			if (newValue != null && (oldValue == null || !oldValue.getTarget().equals(newValue.getTarget()))) {
				return ImmutableSet.of(newValue.getTarget());
			} else {
				return ImmutableSet.of();
			}
		} else {
			Field<List<ArtifactLink>> linksField = (Field<List<ArtifactLink>>) f;
			List<ArtifactLink> newValues = d.getArtifact().getAttributeChecked(linksField);
			List<ArtifactLink> oldValues = d.getOriginalArtifact().getAttributeChecked(linksField);
			// These are the targets in the new list that no old link points to, with duplicates
			// collapsed. With old [A,B] and new [B,C] this yields {C}.
			return newValues
					.stream()
					.map(v -> v.getTarget())
					.filter(v -> !handleLinkedByAnyValue(oldValues, v))
					.collect(Collectors.toSet());
		}
	}

	@SuppressWarnings("unchecked")
	Set<ArtifactHandle> removedValues(LogicalArtifactDelta d, Field<?> f) {
		if (f.getType() == ArtifactLink.class) {
			Field<ArtifactLink> linkField = (Field<ArtifactLink>) f;
			ArtifactLink newValue = d.getArtifact().getAttribute(linkField);
			ArtifactLink oldValue = d.getOriginalArtifact().getAttribute(linkField);
			// This mirrors addedValues: with old A and new null or new B, it yields {A}.
			if (oldValue != null && (newValue == null || !newValue.getTarget().equals(oldValue.getTarget()))) {
				return ImmutableSet.of(oldValue.getTarget());
			} else {
				return ImmutableSet.of();
			}

		} else {
			Field<List<ArtifactLink>> linksField = (Field<List<ArtifactLink>>) f;
			List<ArtifactLink> newValues = d.getArtifact().getAttributeChecked(linksField);
			List<ArtifactLink> oldValues = d.getOriginalArtifact().getAttributeChecked(linksField);
			// With old [A,B] and new [B,C] this yields {A}.
			return oldValues
					.stream()
					.map(v -> v.getTarget())
					.filter(v -> !handleLinkedByAnyValue(newValues, v))
					.collect(Collectors.toSet());
		}
	}

	private boolean handleLinkedByAnyValue(List<ArtifactLink> values, ArtifactHandle t) {
		// Only the targets are compared, so two links to the same handle count as the same link.
		// The scan is linear, so each list comparison is quadratic in the list sizes.
		return values.stream().anyMatch(v -> v.getTarget().equals(t));
	}
}
