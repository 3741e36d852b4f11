/*
 * Supplies field builders, not yet created, for fields that several Trello schemas share: board,
 * card number, type, comment text, and attachment name and size. Each method starts a fresh chain
 * from Fields, maps it onto a common artifact, comment or attachment field, and sets its identity
 * key and constraints. Callers finish the chain with create() and may add more settings before
 * that, as the search definitions do for board, type and card number.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;

/**
 * Factory class used to create {@link Field}s which get used within multiple schemas.
 */
public class TrelloFieldBuilders {

	public static ValueWithLabelFieldBuilder board() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("idBoard").label("Board")
				.required();
	}

	public static StringFieldBuilder formattedId() {
		return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).identity("idShort").label("Card Number")
				.required();
	}

	/**
	 * Marked IS_SYNTHETIC, so TrelloFieldProperties.fieldIsNotSynthetic returns false for the
	 * created field.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("$type")
				.property(TrelloFieldProperties.IS_SYNTHETIC, true).required();
	}

	/**
	 * Plain text tagged with the Markdown markup language and capped at 16384 characters, with
	 * MODEL_VALUE_SOURCE set to "data".
	 */
	public static RichTextFieldBuilder commentText() {
		return Fields.newRichTextField().mapsTo(CommentFields.CONTENT).identity("text").label("Text")
				.mediaType(MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Markdown")).maxLength(16384)
				.property(TrelloFieldProperties.MODEL_VALUE_SOURCE, "data").required();
	}

	public static StringFieldBuilder attachmentFileNameBuilder() {
		return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).volatility(Volatility.VOLATILE)
				.identity("name").maxLength(256).required();
	}

	public static LongFieldBuilder attachmentSizeBuilder() {
		return Fields.newLongField().mapsTo(AttachmentFields.SIZE).required().identity("bytes");
	}
}
