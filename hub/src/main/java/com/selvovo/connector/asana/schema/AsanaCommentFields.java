/*
 * Builds the comment body field shared by the creation and read schemas, mapping html_text to the
 * standard comment content.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;

import java.nio.charset.StandardCharsets;

class AsanaCommentFields {

	static RichTextFieldBuilder htmlText() {
		// The limit is 32 * 1024 = 32768 bytes counted as UTF-8, so a multibyte character uses
		// more than one byte of it.
		return Fields.newRichTextField().identity("html_text").mapsTo(CommentFields.CONTENT)
				.mediaType(AsanaHtmlMarkupLanguageProvider.MEDIA_TYPE_ASANA_HTML)
				.maxLengthInBytes(32 * 1024, StandardCharsets.UTF_8).required();
	}

}
