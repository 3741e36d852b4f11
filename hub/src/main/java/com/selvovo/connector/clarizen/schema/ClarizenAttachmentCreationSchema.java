/*
 * Declares the attachment creation fields: a required name that refuses the characters <, >, | and
 * double quote, and an optional description, both writable.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class ClarizenAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> NAME = ClarizenAttachmentFieldBuilders.name().create();
	public static final Field<String> DESCRIPTION = ClarizenAttachmentFieldBuilders.description().create();

}
