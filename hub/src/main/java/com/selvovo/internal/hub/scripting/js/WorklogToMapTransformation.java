package com.selvovo.internal.hub.scripting.js;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

/**
 * Transforms only those fields defined by the artifact model and ignores all other fields.
 */
public class WorklogToMapTransformation extends FilteredEntityToMapTransformation<Worklog> {

	/**
	 * Narrows the filtered entity-to-map transformation to Worklog values.
	 */
	public WorklogToMapTransformation(ArtifactService artifactService, ValueTransformationRegistry registry) {
		super(artifactService, ValueType.create(Worklog.class), registry);
	}

}
