/*
 * Declares the field set reported for retrieved Remedy attachments. A static initializer builds
 * each field from a copy of the shared builder in RemedyAttachmentFields, and every field is
 * marked read-only.
 */
package com.selvovo.connector.bmc.remedy.attachment;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.net.URI;
import java.util.Date;

public class RemedyAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<String> ID;
	public static final Field<Date> CREATED_DATE;
	public static final Field<PersonHandle> CREATED_BY;
	public static final Field<String> FILENAME;
	public static final Field<Long> SIZE;
	public static final Field<URI> LOCATION;

	static {
		// Every field here is read-only, while the creation schema makes no readOnly call on its
		// fields.
		ID = RemedyAttachmentFields.ID.copy().readOnly().create();
		CREATED_DATE = RemedyAttachmentFields.CREATED_DATE.copy().readOnly().create();
		CREATED_BY = RemedyAttachmentFields.CREATED_BY.copy().readOnly().create();
		// File name, size and location carry the SYNTHETIC property, but id, creation date and
		// creator do not. The converter reads name and size from numbered attachment slots rather
		// than from one fixed column.
		FILENAME = RemedyAttachmentFields.FILENAME.copy().readOnly().property(RemedyFieldProperties.SYNTHETIC, true)
				.create();
		SIZE = RemedyAttachmentFields.SIZE.copy().readOnly().property(RemedyFieldProperties.SYNTHETIC, true).create();
		LOCATION = RemedyAttachmentFields.LOCATION.copy().readOnly()
				.property(RemedyFieldProperties.SYNTHETIC, true).create();
	}
}
