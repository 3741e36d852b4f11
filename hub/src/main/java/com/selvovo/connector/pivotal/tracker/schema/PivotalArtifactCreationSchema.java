/*
 * Supplies the artifact creation schema by asking a new PivotalSchemaRetriever for the creation
 * fields of the given scope, passing true as its flag.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;

import java.util.List;

public class PivotalArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context) {

		return new PivotalSchemaRetriever().getArtifactCreationSchemaFields(context, true);
	}
}
