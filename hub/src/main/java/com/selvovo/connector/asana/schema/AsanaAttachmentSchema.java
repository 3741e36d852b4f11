/*
 * Defines the read-only fields of an existing attachment: gid, name, creator and creation time.
 * Each maps to the standard attachment field it fills.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class AsanaAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<String> GID = Fields.newStringField().identity("gid").mapsTo(AttachmentFields.ID).readOnly().create();
	/**
	 * Reuses the shared name builder and adds readOnly, so the name keeps the required flag and
	 * the illegal-character rule used at creation.
	 */
	public static final Field<String> NAME = AsanaAttachmentFields.name().readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField().identity("created_by").mapsTo(AttachmentFields.CREATOR).readOnly()
			.create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().identity("created_at").mapsTo(AttachmentFields.CREATED)
			.readOnly().create();

}
