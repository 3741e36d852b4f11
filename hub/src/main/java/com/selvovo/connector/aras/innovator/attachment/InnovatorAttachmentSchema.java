/*
 * Describes the attachment properties read back from Innovator. It pairs each Innovator property
 * name (id, filename, comments, location, created_by_id, created_on, file_size) with a generic
 * attachment field, and every field is marked read-only. Filename, description and size reuse the
 * shared builders, so their rules match the creation schema.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class InnovatorAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	/**
	 * This id is the value the retrieve and delete operations put into the File URL.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID)
			.identity("id").readOnly().create();
	public static final Field<String> FILENAME = InnovatorAttachmentFieldBuilders.fileName().copy().readOnly().create();
	public static final Field<String> DESCRIPTION = InnovatorAttachmentFieldBuilders.description().copy().readOnly()
			.create();
	public static final Field<URI> LOCATION = Fields.newUriField().identity("location")
			.mapsTo(AttachmentFields.LOCATION).readOnly().create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().identity("created_by_id")
			.mapsTo(AttachmentFields.CREATOR).readOnly().create();
	public static final Field<Date> CREATED_ON = Fields.newDateTimeField().identity("created_on")
			.mapsTo(AttachmentFields.CREATED).readOnly().create();
	public static final Field<Long> FILESIZE = InnovatorAttachmentFieldBuilders.fileSize().copy().readOnly().create();

}
