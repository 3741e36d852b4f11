/*
 * Wraps the text of Trello comment data as rich text, tagged with a plain-text media type marked
 * as Markdown markup.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.trello.model.TrelloCommentCard;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloCommentDataToRichTextConverter implements
		ToEntityValueConverter<TrelloCommentCard.TrelloCommentData, RichText> {

	@Override
	@Nullable
	public RichText toEntityValue(Entity entity, Field<RichText> field, TrelloCommentCard.TrelloCommentData value) {

		// The text is passed through as is; no Markdown is parsed or rendered here.
		return RichText.create(value.getText(), MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Markdown"));

	}

}
