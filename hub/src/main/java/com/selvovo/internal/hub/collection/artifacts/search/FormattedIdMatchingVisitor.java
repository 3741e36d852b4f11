/*
 * Compares each visited search result's formatted ID with the expected one, records the first
 * match as a handle and stops there, and aborts with CancellationException once more results are
 * seen than allowed. An instance is single-use: its count and found handle are never reset.
 */
package com.selvovo.internal.hub.collection.artifacts.search;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.schema.StandardFields;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.concurrent.CancellationException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Visitor that matches formatted id's, stopping once a limit is reached. Since search normally scans entire result
 * sets, this is a good way to limit performance hits.
 */
class FormattedIdMatchingVisitor extends PartialArtifactVisitor {
	private final String expectedFormattedId;
	@Nullable
	private ArtifactHandle foundArtifact;
	/**
	 * Counts accept calls, including the one that matches.
	 */
	private int visitedArtifacts;
	private final int maxNumberToVisit;

	FormattedIdMatchingVisitor(String expectedFormattedId, int maxNumberToVisit) {
		super();
		this.maxNumberToVisit = maxNumberToVisit;
		this.expectedFormattedId = checkNotNull(expectedFormattedId);
	}

	@Override
	public boolean accept(PartialArtifact result) {
		// The count is checked before matching, so with a cap of 500 a match at result 501 is
		// never examined; the lookup cancels instead.
		enforceLimit();
		// Equality is exact and case-sensitive.
		if (result.getAttributeChecked(StandardFields.FORMATTED_ID).equals(expectedFormattedId)) {
			foundArtifact = result.toHandle();
			return false;
		} else {
			return true;
		}
	}

	private void enforceLimit() {
		visitedArtifacts++;
		if (visitedArtifacts > maxNumberToVisit) {
			throw new CancellationException(MessageFormat.format(
					"Formatted ID lookup canceled, no matching artifact found within the first {0} results.",
					maxNumberToVisit));
		}

	}

	/**
	 * Empty if no result matched, whether the search ended normally or never ran.
	 */
	public Optional<ArtifactHandle> getMatchingArtifact() {
		return Optional.ofNullable(foundArtifact);
	}
}
