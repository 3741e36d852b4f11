/*
 * Declares the attachment fields as they are read back, all read-only. Most map to a standard
 * attachment field; NAME and MIME_TYPE also carry their own $-prefixed identities.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.net.URI;

/**
 * The Artifact Attachment schema defines which fields in our workschema attachment correspond to which fields in the
 * target system's schema.
 * 
 * 
 */
public class JamaAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).readOnly().create();
	/**
	 * There is no mapsTo here, so the field is known only by its identity. That identity is the
	 * same one used by NAME in the attachment creation schema.
	 */
	public static final Field<String> NAME = Fields.newStringField().identity("$attachment_name")
			.label("Attachment Name").readOnly().create();
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION)
			.readOnly().withLineBreaks().create();
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).readOnly()
			.create();
	/**
	 * Carries both its own identity and a mapping to MEDIA_TYPE, so either can locate it.
	 */
	public static final Field<String> MIME_TYPE = Fields.newStringField().identity("$attachment_mime_type")
			.label("Attachment MIME Type").mapsTo(AttachmentFields.MEDIA_TYPE).readOnly().create();
	/**
	 * Typed as URI, not as String, and bound to the standard location field.
	 */
	public static final Field<URI> URL = Fields.newUriField().mapsTo(AttachmentFields.LOCATION)
			.identity("$attachment_url").label("URL").readOnly().create();
	/**
	 * The size is held as a Long.
	 */
	public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly().create();
}
