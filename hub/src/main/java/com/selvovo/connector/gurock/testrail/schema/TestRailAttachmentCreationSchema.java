/*
 * Declares the writable fields needed to create a TestRail attachment: a required file name and a
 * required byte size, each mapped to the matching standard attachment field.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class TestRailAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
	/**
	 * Names containing a slash, a backslash or a double quote are rejected by the field.
	 */
	public static final Field<String> NAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).label("Name")
			.identity("name").illegalCharacters("/\\\"").required().create();
	public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).label("Size")
			.identity("size").required().create();
}
