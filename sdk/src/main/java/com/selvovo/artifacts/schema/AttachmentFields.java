package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.net.URI;
import java.util.Date;

/**
 * The field templates of attachments.
 */
public final class AttachmentFields {

	public static final FieldTemplate<Date> CREATED = FieldTemplate
			.newFieldTemplate(StandardFields.CREATED, "created", "Created");

	public static final FieldTemplate<PersonHandle> CREATOR = FieldTemplate
			.newFieldTemplate(StandardFields.CREATOR, "creator", "Creator");

	public static final FieldTemplate<String> DESCRIPTION = FieldTemplate
			.newFieldTemplate(StandardFields.DESCRIPTION, "description", "Description");

	public static final FieldTemplate<String> FILENAME = FieldTemplate
			.newFieldTemplate(StandardFields.ATTACHMENT_FILENAME, "attachmentFilename", "Filename");

	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.ATTACHMENT_ID, "attachmentId", "ID");

	/**
	 * Has no standard field, so it equals only other templates named isEncrypted that also have
	 * none.
	 */
	public static final FieldTemplate<Boolean> IS_ENCRYPTED = FieldTemplate
			.newFieldTemplate("isEncrypted", "Encrypted");

	public static final FieldTemplate<URI> LOCATION = FieldTemplate
			.newFieldTemplate(StandardFields.LOCATION, "location", "URL");

	public static final FieldTemplate<String> MEDIA_TYPE = FieldTemplate.newFieldTemplate("mediaType", "Media Type");

	/**
	 * Same identity and standard field as DESCRIPTION, so the two templates are equal despite
	 * their value types, and a field mapped to either matches both.
	 */
	public static final FieldTemplate<RichText> RICH_TEXT_DESCRIPTION = FieldTemplate
			.newFieldTemplate(StandardFields.DESCRIPTION, "description", "Description");

	public static final FieldTemplate<Long> SIZE = FieldTemplate
			.newFieldTemplate(StandardFields.ATTACHMENT_SIZE, "attachmentSize", "Size");

	/**
	 * Equal to CommentFields.SYNTHETIC, because both have this identity and neither has a standard
	 * field.
	 */
	public static final FieldTemplate<Boolean> SYNTHETIC = FieldTemplate.newFieldTemplate("synthetic", "Synthetic");

	private AttachmentFields() {
	}
}
