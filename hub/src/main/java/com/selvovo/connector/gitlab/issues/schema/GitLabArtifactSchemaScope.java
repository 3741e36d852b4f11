package com.selvovo.connector.gitlab.issues.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the artifact type field that scopes the artifact schema.
 */
public class GitLabArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	/**
	 * The type selected here decides which artifact schema applies.
	 */
	public static final Field<ValueWithLabel> TYPE = GitLabFields.type().create();
}
