/*
 * An artifact built from a LogicalArtifactWorkingCopy that keeps the working copy's ArtifactModel;
 * createWorkingCopy turns it back into an editable copy.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;

public class LogicalArtifact extends Entity implements ModeledEntity {

	private final ArtifactModel artifactModel;

	/* package */LogicalArtifact(LogicalArtifactWorkingCopy workingCopy) {
		super(workingCopy.getSchema(), workingCopy);
		artifactModel = workingCopy.getArtifactModel();
	}

	/* package */LogicalArtifact(Schema schema, LogicalArtifactWorkingCopy workingCopy) {
		// Takes a schema other than the working copy's, as toLogicalArtifact(List) does when
		// building from a chosen subset of fields.
		super(schema, workingCopy);
		artifactModel = workingCopy.getArtifactModel();
	}

	/**
	 * @return the {@link ArtifactModel} this artifact is based on.
	 */
	@Override
	public ArtifactModel getArtifactModel() {
		return artifactModel;
	}

	/**
	 * @return the schema model for this artifact.
	 */
	@Override
	public EntitySchemaModel getSchemaModel() {
		// Read from the model, so this stays the full artifact schema model even when a narrower
		// schema was passed in.
		return artifactModel.getArtifactSchemaModel();
	}

	public LogicalArtifactWorkingCopy createWorkingCopy() {
		return new LogicalArtifactWorkingCopy(this);
	}
}
