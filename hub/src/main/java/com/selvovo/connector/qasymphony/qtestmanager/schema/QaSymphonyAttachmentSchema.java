/*
 * Describes an existing attachment through read-only fields: file name, ID, location, creation
 * date, creator and project. Each field maps onto an AttachmentFields attribute, except the
 * project, which comes from the shared project builder and maps onto ArtifactFields.PROJECT.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import static com.selvovo.artifacts.spi.schema.Fields.newDateTimeField;
import static com.selvovo.artifacts.spi.schema.Fields.newPersonHandleField;
import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newUriField;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;

public class QaSymphonyAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	/**
	 * Reuses the creation builder, so the same illegal-character rule and required flag apply, but
	 * the field is marked read-only.
	 */
	public static final Field<String> FILENAME = QaSymphonyFieldBuilders.fileName().readOnly().create();
	public static final Field<String> ID = newStringField().label("ID").mapsTo(AttachmentFields.ID).readOnly()
			.create();
	public static final Field<URI> URL = newUriField().mapsTo(AttachmentFields.LOCATION)
			.label("Location").readOnly().create();
	public static final Field<Date> CREATED = newDateTimeField().mapsTo(AttachmentFields.CREATED).readOnly().create();
	public static final Field<PersonHandle> CREATOR = newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.readOnly().create();
	/**
	 * Built from project() plus readOnly(), which is the same chain that readOnlyProject()
	 * returns.
	 */
	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().readOnly()
			.create();

}
