package com.selvovo.internal.hub.scripting.js;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

/**
 * Transforms only those fields defined by the artifact model and ignores all other fields.
 */
public class TestStepToMapTransformation extends FilteredEntityToMapTransformation<TestStep> {

	/**
	 * Narrows the filtered entity-to-map transformation to TestStep values.
	 */
	public TestStepToMapTransformation(ArtifactService artifactService, ValueTransformationRegistry registry) {
		super(artifactService, ValueType.create(TestStep.class), registry);
	}

}
