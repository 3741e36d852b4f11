/*
 * Holds the builders shared by the attachment schema and the attachment creation schema, so that
 * both describe name, description, author and creation time the same way. Each method starts from
 * a new Fields builder on every call, so callers can add read-only or volatility settings before
 * create() without affecting each other.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

final class HpNgaAttachmentFields {

	static DefaultFieldBuilder<PersonHandle> creator() {
		return Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR).identity("author");
	}

	/**
	 * Maps to the attachment filename, so it is required and refuses path separators and the other
	 * listed characters that file names cannot contain on common file systems.
	 */
	static StringFieldBuilder name() {
		return Fields.newStringField()
				.identity("name")
				.label("Name")
				.illegalCharacters("/\\:*?\"<>|")
				.mapsTo(AttachmentFields.FILENAME)
				.required();
	}

	static StringFieldBuilder description() {
		return Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION).withLineBreaks();
	}

	static DateTimeFieldBuilder creationTime() {
		return Fields.newDateTimeField()
				.mapsTo(AttachmentFields.CREATED)
				.identity("creation_time")
				.label("Creation time");
	}

	private HpNgaAttachmentFields() { } // should not ever be instantiated.
}
