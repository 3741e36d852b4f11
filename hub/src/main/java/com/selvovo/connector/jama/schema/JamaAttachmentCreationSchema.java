package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * The Artifact Attachment Creation schema defines which fields in our workschema attachment correspond to which fields
 * in the target system's schema.
 * 
 */
public class JamaAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
	/**
	 * Characters in the illegal list and anything above the maximum character value are rejected
	 * in attachment filenames before creation.
	 */
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.illegalCharacters("\\/\"\u00a0\u0105\u00c5\u0145\u0185\u01c5\u0205\u0245\u0285\u02c5")
			.maximumCharacterValue('\u02bf').required().create();
	/**
	 * Shares its identity with the read schema's name field, but this one stays writable.
	 */
	public static final Field<String> NAME = Fields.newStringField().identity("$attachment_name")
			.label("Attachment Name").create();
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION)
			.withLineBreaks().create();
}
