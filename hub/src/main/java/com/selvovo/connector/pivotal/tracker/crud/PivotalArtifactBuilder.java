/*
 * Chooses a builder for an artifact delta by its TYPE attribute and returns the non-task model
 * that builder produces with the given conversion. Story and release types get builders that see
 * both the full artifact and the delta; every other type, epics included, falls through to the
 * epic builder.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

public class PivotalArtifactBuilder {

	public static PivotalNonTaskArtifact buildArtifact(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
		Artifact artifact = artifactDelta.toArtifact();

		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		PivotalNonTaskBuilder builder;

		// Compares the whole ValueWithLabel against the type constants, not just its id.
		if (type.equals(PivotalListFullTypeOptionsOperation.STORY_TYPE)) {
			builder = new PivotalStoryBuilder(artifact, artifactDelta);
		} else if (type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
			builder = new PivotalReleaseBuilder(artifact, artifactDelta);
		} else { // EPIC type or anything else
			// The epic builder receives only the delta's changed-field set, not the artifact
			// itself.
			builder = new PivotalEpicBuilder(artifactDelta.getChangedFields());
		}

		return builder.buildArtifact(conversion);
	}

}
