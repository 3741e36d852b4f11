/*
 * Lists the read schema of an attachment. Every field is read-only and mapped to a standard
 * attachment field. Identities are id, name, createdOn, createdBy and attachmentSize.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class LeanKitAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).identity("id").readOnly().create();
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).identity("name").readOnly().create();
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED).identity("createdOn").readOnly().create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR).identity("createdBy").readOnly().create();
	/**
	 * No identity is given here, unlike the other fields, so only the standard description mapping
	 * applies.
	 */
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION).readOnly().create();
	/**
	 * Uses the same "attachmentSize" identity as the creation schema.
	 */
	public static final Field<Long> SIZE = Fields.newLongField().identity("attachmentSize").mapsTo(AttachmentFields.SIZE).readOnly().create();
}
