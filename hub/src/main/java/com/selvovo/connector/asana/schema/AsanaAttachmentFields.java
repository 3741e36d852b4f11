/*
 * Builds the attachment name field shared by the creation and read schemas. Both therefore get the
 * same identity, filename mapping, illegal characters and required flag.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

class AsanaAttachmentFields {

	static StringFieldBuilder name() {
		return Fields.newStringField().identity("name").mapsTo(AttachmentFields.FILENAME)
				.illegalCharacters("\\/,$\"").required();
	}
}
