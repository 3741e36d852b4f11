/*
 * Describes an attachment as read through three read-only fields: id, name and location. The id
 * and URI map to the standard attachment id and location fields and are required. The name reuses
 * the shared builder used at creation time.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.irise.IRiseFieldBuilders;

import java.net.URI;

public class IRiseAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<String> ATTACHMENT_ID = Fields.newStringField() //
			.mapsTo(AttachmentFields.ID) //
			.readOnly() //
			.required() //
			.create();

	/**
	 * The creation schema makes its name field from the same builder, so the only difference here
	 * is the added readOnly.
	 */
	public static final Field<String> ATTACHMENT_NAME = IRiseFieldBuilders.createAttachmentName().readOnly().create();

	public static final Field<URI> ATTACHMENT_URI = Fields.newUriField() //
			.mapsTo(AttachmentFields.LOCATION) //
			.readOnly() //
			.required() //
			.create();
}
