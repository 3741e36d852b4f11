/*
 * Converts a LogicalWorklog to a read-only map, using the artifact model service as options
 * provider and the field filtering of its superclass.
 */
package com.selvovo.internal.hub.scripting.js;

import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalWorklog;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

public class LogicalWorklogToMapTransformation extends FilteredEntityToMapTransformation<LogicalWorklog> {

	public LogicalWorklogToMapTransformation(ArtifactModelService optionsProvider,
			ValueTransformationRegistry registry) {
		super(optionsProvider, ValueType.create(LogicalWorklog.class), registry);
	}
}
