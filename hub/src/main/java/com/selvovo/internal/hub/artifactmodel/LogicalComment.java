/*
 * Provides comment builders over a five-field schema: id, creator, required rich-text content in
 * any text media type, a private flag and a synthetic flag. Only id and private are given explicit
 * identities.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

public class LogicalComment {

	private static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).identity("id").create();
	private static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.create();
	private static final Field<RichText> CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT).required()
			.mediaType(MediaType.parse("text/*")).create();
	private static final Field<Boolean> PRIVATE = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity("private").create();
	private static final Field<Boolean> SYNTHETIC = Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC).create();

	public static CommentBuilder builder() {
		// A new anonymous subclass is created on each call, and the second constructor argument is
		// false here, whereas LogicalWebLink passes true.
		return new CommentBuilder(schema(), false) {
		};
	}

	private static Schema schema() {
		return Schemas.schemaWithFields(ID, CREATOR, CONTENT, PRIVATE, SYNTHETIC);
	}

	private LogicalComment() {
		super();
	}

}
