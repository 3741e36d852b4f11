/*
 * Declares the read-only fields of an attachment and maps each one to an AttachmentFields slot or
 * a Salesforce field template. Most fields also carry a ContentDocument path under
 * FILE_ATTACHMENT_FIELD_IDENTITY, paired with a primary identity such as "Id" or "BodyLength". The
 * type and is-from-email fields are marked synthetic and set no identity.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class SalesforceAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	public static final String OBJECT_NAME = "Attachment";
	/**
	 * Path of the file extension under ContentDocument, in the same form as the
	 * FILE_ATTACHMENT_FIELD_IDENTITY values below.
	 */
	public static final String FILE_EXTENSION_FIELD_IDENTITY = "ContentDocument.FileExtension";
	public static final Field<String> ID = Fields.newStringField().identity("Id").label("Id")
			.mapsTo(AttachmentFields.ID)
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocumentId").required()
			.readOnly().create();

	public static final Field<Date> CREATED_DATE = Fields.newDateTimeField().identity("CreatedDate")
			.label("Created Date").mapsTo(AttachmentFields.CREATED)
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocument.CreatedDate")
			.required().readOnly().create();
	public static final Field<PersonHandle> CREATED_BY_ID = Fields.newPersonHandleField().identity("CreatedById")
			.label("Created By Id").mapsTo(AttachmentFields.CREATOR)
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocument.CreatedById")
			.required().readOnly().create();
	/**
	 * Reuses the name builder shared with the creation schema. It adds the ContentDocument.Title
	 * identity and makes the field read-only.
	 */
	public static final Field<String> NAME = SalesforceFieldBuilders.attachmentName()
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocument.Title").readOnly()
			.create();

	public static final Field<Long> BODY_LENGTH = Fields.newLongField().identity("BodyLength").label("Body Length")
			.mapsTo(AttachmentFields.SIZE)
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocument.ContentSize")
			.required().readOnly().create();

	/**
	 * Unlike its neighbours, the location field sets no ContentDocument path and keeps only the
	 * "Body" identity.
	 */
	public static final Field<URI> BODY = Fields.newUriField().identity("Body").label("Location")
			.mapsTo(AttachmentFields.LOCATION).required().readOnly().create();
	public static final Field<String> DESCRIPTION = SalesforceFieldBuilders.attachmentDescription()
			.property(SalesforceFieldProperties.FILE_ATTACHMENT_FIELD_IDENTITY, "ContentDocument.Description")
			.readOnly().create();

	public static final Field<String> TYPE = Fields.newStringField().mapsTo(SalesforceFieldTemplates.ATTACHMENT_TYPE)
			.property(SalesforceFieldProperties.IS_SYNTHETIC, true).required().readOnly().create();

	/**
	 * Like TYPE, this field is synthetic, mapped to a Salesforce field template, and sets no
	 * identity.
	 */
	public static final Field<Boolean> IS_FROM_EMAIL = Fields.newBooleanField()
			.mapsTo(SalesforceFieldTemplates.ATTACHMENT_IS_FROM_EMAIL)
			.property(SalesforceFieldProperties.IS_SYNTHETIC, true).readOnly().required().create();
}
