/*
 * Builds a PivotalRelease from converted artifact values, reusing the common story builder's
 * population and adding the deadline as a string.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalRelease;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

public class PivotalReleaseBuilder extends PivotalCommonStoryBuilder {

	/**
	 * There is one release per builder, and getStory returns this same object, so the superclass's
	 * fields and the deadline end up together.
	 */
	private final PivotalRelease pivotalRelease = new PivotalRelease();

	public PivotalReleaseBuilder(Artifact artifact, ArtifactDelta artifactDelta) {
		super(artifact, artifactDelta);
	}

	@Override
	protected PivotalCommonStory getStory() {
		return pivotalRelease;
	}

	@Override
	protected void populateAttributes(final ToModelValueConversion conversion) {
		// The shared story fields are set first, and then the deadline is added.
		super.populateAttributes(conversion);

		pivotalRelease.setDeadline(conversion.convertValueOf(PivotalFields.DEADLINE).to(String.class));
	}

}
