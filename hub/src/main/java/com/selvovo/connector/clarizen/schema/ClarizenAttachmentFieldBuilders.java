/*
 * Supplies unfinished builders for attachment fields, each mapping a remote attribute identity
 * onto a common attachment field, mostly with a display label. Callers add modifiers such as
 * readOnly and then call create, so one builder can serve both the writable creation schema and
 * the read-only attachment schema.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

public class ClarizenAttachmentFieldBuilders {

	public static DateTimeFieldBuilder createdOn() {
		return Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED).label("Created On").identity("CreatedOn");
	}

	public static DefaultFieldBuilder<PersonHandle> createdBy() {
		return Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR).label("Created By").identity("CreatedBy");
	}

	public static StringFieldBuilder name() {
		// A name containing <, >, | or a double quote is refused, and the field is required.
		return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).label("Name").identity("Name").illegalCharacters("<>|\"").required();
	}

	public static StringFieldBuilder id() {
		// The id field has no label and uses the lower-case identity "id"; callers add required
		// themselves.
		return Fields.newStringField().mapsTo(AttachmentFields.ID).identity("id");
	}

	public static UriFieldBuilder url() {
		// The URL is required and must use http or https.
		return Fields.newUriField().mapsTo(AttachmentFields.LOCATION).identity("Url").label("URL").required()
				.urlWithSchemes("http", "https");
	}

	public static LongFieldBuilder contentLength() {
		return Fields.newLongField().mapsTo(AttachmentFields.SIZE).label("Content Length").identity("ContentLength");
	}

	public static StringFieldBuilder description() {
		return Fields.newStringField().mapsTo(AttachmentFields.DESCRIPTION).label("Description").identity("Description");
	}

	public static StringFieldBuilder fileType() {
		return Fields.newStringField().mapsTo(AttachmentFields.MEDIA_TYPE).label("File Type").identity("FileType");
	}

}
