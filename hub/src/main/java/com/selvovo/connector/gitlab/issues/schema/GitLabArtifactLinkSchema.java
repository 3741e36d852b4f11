/*
 * Defines the link schema for GitLab artifacts as one read-only link id field mapped to the
 * generic link id, so no link attribute can be written through it.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

public class GitLabArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {
	/**
	 * Read-only link id, mapped to the artifact independent link id field (ArtifactLinkFields.ID).
	 */
	private static final Field<String> LINK_ID = Fields.newStringField().mapsTo(ArtifactLinkFields.ID)
			.readOnly().create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<?> artifactLinkField) {
		// The same single-field list is returned whatever scope or link field is passed in.
		return ImmutableList.of(LINK_ID);
	}
}
