/*
 * Converts a LogicalTestStep to a read-only map, using the artifact model service as options
 * provider and the field filtering of its superclass.
 */
package com.selvovo.internal.hub.scripting.js;

import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalTestStep;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

public class LogicalTestStepToMapTransformation extends FilteredEntityToMapTransformation<LogicalTestStep> {

	public LogicalTestStepToMapTransformation(ArtifactModelService optionsProvider,
			ValueTransformationRegistry registry) {
		super(optionsProvider, ValueType.create(LogicalTestStep.class), registry);
	}
}
