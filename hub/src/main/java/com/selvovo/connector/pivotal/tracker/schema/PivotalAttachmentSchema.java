/*
 * Describes the attachment fields read back from Tracker. Every field is read-only, so none of
 * them can be set through this schema. Fields mapped to standard attachment fields set no identity
 * or label of their own, while the rest define both.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class PivotalAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).readOnly().create();
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).readOnly().create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED).readOnly()
			.create();
	public static final Field<PersonHandle> UPLOADER = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.readOnly().create();

	/**
	 * Thumbnailable, height and width are extra fields with their own identity and label. The same
	 * holds for the URL, uploaded, kind and comment ID fields further down.
	 */
	public static final Field<Boolean> THUMBNAILABLE = Fields.newBooleanField().identity("thumbnailable").label(
			"Thumbnailable").readOnly().create();
	public static final Field<Long> HEIGHT = Fields.newLongField().identity("height").label("Height").readOnly().create();
	public static final Field<Long> WIDTH = Fields.newLongField().identity("width").label("Width").readOnly().create();
	public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).readOnly().create();
	public static final Field<URI> DOWNLOAD_URL = Fields.newUriField().identity("download_url").label("Download URL")
			.readOnly().create();
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(AttachmentFields.LOCATION).readOnly().create();
	/**
	 * This field has its own content_type identity and label, and it is also mapped to the
	 * standard media type field.
	 */
	public static final Field<String> CONTENT_TYPE = Fields.newStringField().identity("content_type").label("Content Type")
			.mapsTo(AttachmentFields.MEDIA_TYPE).readOnly().create();
	public static final Field<Boolean> UPLOADED = Fields.newBooleanField().identity("uploaded").label("Uploaded").readOnly().create();
	public static final Field<URI> BIG_URL = Fields.newUriField().identity("big_url").label("Big URL").readOnly().create();
	public static final Field<URI> THUMBNAIL_URL = Fields.newUriField().identity("thumbnail_url").label("Thumbnail URL").readOnly().create();
	public static final Field<String> KIND = Fields.newStringField().identity("kind").label("Kind").readOnly().create();
	public static final Field<String> COMMENT_ID = Fields.newStringField().identity("commentId").label("Comment ID").readOnly().create();

}
