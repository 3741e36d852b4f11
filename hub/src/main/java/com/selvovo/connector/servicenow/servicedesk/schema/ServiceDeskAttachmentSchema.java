/*
 * Declares the read-only fields reported for an existing ServiceNow attachment, each mapped onto a
 * generic attachment field: media type, creator, creation time, filename, size, id, location and
 * encryption flag.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;

import java.net.URI;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The {@link DefineArtifactAttachmentSchemaOperation} implementation for ServiceNow.
 * 
 */
public class ServiceDeskAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	/**
	 * Only this field sets an explicit identity, content_type, and a label.
	 */
	public static final Field<String> CONTENT_TYPE = Fields.newStringField() //
			.label("Content Type") //
			.identity("content_type") // $NON-NLS-1$
			.mapsTo(AttachmentFields.MEDIA_TYPE) //
			.readOnly() //
			.create();

	/**
	 * Tagged with FIELD_PROPERTY_PERSON_STORED_AS_STRING set to true, and the flag travels with
	 * the field definition.
	 */
	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField() //
			.mapsTo(AttachmentFields.CREATOR) //
			.property(ServiceDeskConstants.FIELD_PROPERTY_PERSON_STORED_AS_STRING, Boolean.TRUE) //
			.readOnly() //
			.create();

	/**
	 * Values are constrained to whole seconds and may not precede
	 * ServiceDeskConstants.MIN_INSTANT.
	 */
	@SuppressWarnings("boxing")
	public static final Field<Date> CREATED_ON = Fields.newDateTimeField() //
			.mapsTo(AttachmentFields.CREATED) //
			.readOnly() //
			.constrainPrecision(TimeUnit.SECONDS) //
			.minValue(Date.from(ServiceDeskConstants.MIN_INSTANT)) //
			.create();

	public static final Field<String> FILENAME = Fields.newStringField() //
			.mapsTo(AttachmentFields.FILENAME) //
			.readOnly() //
			.create();

	/**
	 * Size is a Long, so values beyond the int range still fit.
	 */
	public static final Field<Long> SIZE_BYTES = Fields.newLongField() //
			.mapsTo(AttachmentFields.SIZE) //
			.readOnly() //
			.create();

	public static final Field<String> ATTACHMENT_ID = Fields.newStringField() //
			.mapsTo(AttachmentFields.ID) //
			.readOnly() //
			.create();

	public static final Field<URI> ATTACHMENT_LOCATION = Fields.newUriField() //
			.mapsTo(AttachmentFields.LOCATION) //
			.readOnly() //
			.create();

	public static final Field<Boolean> IS_ENCRYPTED = Fields.newBooleanField() //
			.mapsTo(AttachmentFields.IS_ENCRYPTED) //
			.readOnly() //
			.create();

	
}
