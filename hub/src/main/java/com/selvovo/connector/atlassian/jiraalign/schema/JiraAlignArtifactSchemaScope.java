/*
 * Declares the schema scope for Jira Align artifacts as a single required type field.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class JiraAlignArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/**
	 * Unlike the handle's `TYPE`, this field is neither read-only nor marked synthetic.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required()
			.create();
}
