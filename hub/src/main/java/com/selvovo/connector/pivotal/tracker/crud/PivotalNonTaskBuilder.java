/*
 * Fills a Pivotal non-task model object from converted artifact values: subclasses supply the
 * object through getArtifact, and buildArtifact runs populateAttributes on it before returning
 * that same object.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

public abstract class PivotalNonTaskBuilder {
	protected abstract PivotalNonTaskArtifact getArtifact();

	/**
	 * getArtifact is called once per field, so it has to return the same instance every time.
	 * Overrides should call this method so that the name, description and follower ids are still
	 * set.
	 */
	protected void populateAttributes(ToModelValueConversion conversion) {
		getArtifact().setName(conversion.convertValueOf(ArtifactFields.SUMMARY).to(String.class));
		getArtifact().setDescription(conversion.convertValueOf(ArtifactFields.DESCRIPTION).to(String.class));
		getArtifact().setFollowerIds(conversion.convertValueOf(PivotalFields.FOLLOWER_IDS).toListOf(Long.class));
	}

	public PivotalNonTaskArtifact buildArtifact(ToModelValueConversion conversion) {
		populateAttributes(conversion);
		return getArtifact();
	}
}
