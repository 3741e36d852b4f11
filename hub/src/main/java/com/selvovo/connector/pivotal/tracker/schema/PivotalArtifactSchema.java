/*
 * Supplies the artifact schema for a scope by delegating to a new PivotalSchemaRetriever on every
 * call, so this class keeps no schema state.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;

import java.util.List;

public class PivotalArtifactSchema extends DefineArtifactSchemaOperation {

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		return new PivotalSchemaRetriever().getArtifactSchemaFields(context);
	}
}
