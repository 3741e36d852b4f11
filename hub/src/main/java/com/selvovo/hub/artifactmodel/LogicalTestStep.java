/*
 * A test step built from a LogicalTestStepWorkingCopy that keeps its ArtifactModel and can be
 * turned into a TestStep by copying attributes.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

public class LogicalTestStep extends Entity implements ModeledEntity {

	private final ArtifactModel artifactModel;

	/* package */LogicalTestStep(LogicalTestStepWorkingCopy workingCopy) {
		super(workingCopy.getSchema(), workingCopy);
		this.artifactModel = workingCopy.getArtifactModel();
	}

	@Override
	public ArtifactModel getArtifactModel() {
		return artifactModel;
	}

	@Override
	public EntitySchemaModel getSchemaModel() {
		// Assumes the model has a test step schema; Optional.get throws NoSuchElementException
		// when it is absent.
		return artifactModel.getTestStepSchemaModel().get();
	}

	public TestStep toTestStep() {
		TestStepBuilder builder = new TestStepBuilder(getSchema(), false) {};
		// The builder shares this step's schema, so every one of its fields is copied across
		// before create() builds the result.
		EntityAttributeCopier.from(this).to(builder).allTargetFields().copy();
		return builder.create();
	}

}
