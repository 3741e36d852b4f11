/*
 * Defines the two required, read-only fields that identify a Jira Align artifact handle: the
 * artifact type, marked synthetic, and the id.
 */
package com.selvovo.connector.atlassian.jiraalign.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class JiraAlignArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
			.property(JiraAlignFieldProperties.IS_SYNTHETIC, true).required().readOnly().create();

	/**
	 * Uses identity `id` and is reused as `ID` by `JiraAlignArtifactSchema`.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(JiraAlignFieldTemplates.ID).identity("id").required().readOnly().create();
}
