/*
 * Shared starting points for attachment fields. Each method takes a field from the Fields factory,
 * maps it to the matching AttachmentFields entry and sets its UiPath identity. Required and
 * read-only flags are left to the calling schema. Only createdBy and filename set a display label.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

public class UiPathAttachmentFieldBuilders {

	public static final DateTimeFieldBuilder created() {
		return Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED).identity("created");
	}

	public static final DefaultFieldBuilder<PersonHandle> createdBy() {
		return Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR).identity("createdBy").label("Created By");
	}

	public static final StringFieldBuilder filename() {
		// The identity keeps the camel-case fileName, while the label shown is Name.
		return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).identity("fileName").label("Name");
	}

	public static final LongFieldBuilder fileSize() {
		return Fields.newLongField().mapsTo(AttachmentFields.SIZE).identity("fileSize");
	}

	public static final StringFieldBuilder id() {
		return Fields.newStringField().mapsTo(AttachmentFields.ID).identity("id");
	}
}
