/*
 * Carries an artifact reference together with display data: a formatted ID, an optional location
 * and an optional label. Equality and hash code depend only on the wrapped ArtifactHandle.
 * computeWeight scores how much display data is present, and toElementHandle stores that score as
 * the handle's weight.
 */
package com.selvovo.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.internal.hub.repository.artifact.DefaultArtifactHandleWithSummary;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This implementation of a "weak reference" to an Artifact provides summary data that may be useful for display to end
 * users without knowing anything about the artifact itself.
 * 
 * Instances are created using {@link #create(ArtifactHandle, String, URI, String)}.
 */
public class ArtifactHandleWithSummary {
	/**
	 * The three weights add up to at most 45, when the ID, location and label are all present.
	 */
	private static final long WEIGHT_HAS_FORMATTED_ID = 15l;
	private static final long WEIGHT_HAS_LOCATION = 20l;
	private static final long WEIGHT_HAS_LABEL = 10l;
	/**
	 * computeWeight compares IDs against this text with equals, so a real formatted ID that equals
	 * it earns no weight.
	 */
	static final String UNAVAILABLE_FORMATTED_ID = "Not available";
	private final ArtifactHandle artifactHandle;
	private final String formattedId;
	@Nullable
	private final String label;
	@Nullable
	private final URI location;

	/**
	 * Instances come back as DefaultArtifactHandleWithSummary.
	 */
	public static ArtifactHandleWithSummary create(ArtifactHandle artifactHandle, String formattedId,
			@Nullable URI location, @Nullable String label) {
		return new DefaultArtifactHandleWithSummary(artifactHandle, formattedId, location, label);
	}

	protected ArtifactHandleWithSummary(ArtifactHandle artifactHandle, String formattedId, @Nullable URI location,
			@Nullable String label) {
		// The handle and formatted ID are required; location and label may be null.
		this.artifactHandle = checkNotNull(artifactHandle, "Must provide an artifactHandle");
		this.formattedId = checkNotNull(formattedId, "Must provide a formattedId");
		this.location = location;
		this.label = label;
	}

	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	public String getFormattedId() {
		return formattedId;
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	@Nullable
	public URI getLocation() {
		return location;
	}

	@Override
	public int hashCode() {
		// Hashing on the handle alone matches equals, so two summaries of one artifact with
		// different labels are equal.
		return artifactHandle.hashCode();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ArtifactHandleWithSummary)) {
			return false;
		}

		ArtifactHandleWithSummary other = (ArtifactHandleWithSummary) obj;
		return other.artifactHandle.equals(artifactHandle);
	}

	public ElementHandle toElementHandle() {
		// The type name is the one the PartialArtifact provider registers under, and the summary
		// itself serves as the id.
		return ElementHandle.builder().typeName(ArtifactHandleWithSummaryElementHandleProvider.TYPE_NAME)
				.elementClass(ArtifactHandleWithSummary.class).id(ArtifactHandleWithSummary.class, this)
				.weight(computeWeight()).create();
	}

	/**
	 * Compute the ranking of this instance. The higher the weight, the more "valuable" this reference is.
	 * 
	 * @return the weight of this reference
	 */
	long computeWeight() {
		// Example: an ID and a label without a location give 15 + 10 = 25.
		long weight = 0l;
		if (!getFormattedId().equals(UNAVAILABLE_FORMATTED_ID)) {
			weight += WEIGHT_HAS_FORMATTED_ID;
		}
		if (getLocation() != null) {
			weight += WEIGHT_HAS_LOCATION;
		}
		if (getLabel() != null) {
			weight += WEIGHT_HAS_LABEL;
		}
		return weight;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(ArtifactHandleWithSummary.class)
				.add("artifactHandle", artifactHandle).add("formattedId", formattedId).add("location", location)
				.add("label", label).toString();
	}

}
