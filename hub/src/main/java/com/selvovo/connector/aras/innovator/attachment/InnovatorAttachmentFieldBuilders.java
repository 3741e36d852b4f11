/*
 * Supplies the field builders shared by the creation and read schemas, mapping the Innovator
 * property names comments, filename and file_size onto the generic attachment fields. Each call
 * starts a new builder, and each schema copies it before adding flags such as readOnly.
 */
package com.selvovo.connector.aras.innovator.attachment;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

public class InnovatorAttachmentFieldBuilders {

	public static final StringFieldBuilder description() {
		return Fields.<String> newStringField().identity("comments").mapsTo(AttachmentFields.DESCRIPTION);
	}

	public static final StringFieldBuilder fileName() {
		// A file name is required, is limited by a maximum character value of 255, and may not
		// contain / \ : * ? " < > | or the no-break space U+00A0.
		return Fields.<String> newStringField().mapsTo(AttachmentFields.FILENAME).identity("filename").required()
				.maximumCharacterValue((char) 255).illegalCharacters("/\\:*?\"<>|" + (char) 0x00A0);
	}

	public static final LongFieldBuilder fileSize() {
		return Fields.newLongField().identity("file_size").mapsTo(AttachmentFields.SIZE).required();
	}

}
