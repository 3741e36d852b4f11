/*
 * Converts a Trello attachment into an attachment value. It fills the injected attachment
 * builder's empty, non-custom fields from the attachment through a conversion bound to that
 * builder, then calls create.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloAttachment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloAttachmentConverter implements
		ToEntityValueConverter<TrelloAttachment, Attachment> {
	
	@Inject
	private Conversions conversions;

	@Inject
	private AttachmentBuilder attachmentBuilder;

	@Override
	@Nullable
	public Attachment toEntityValue(Entity entity, Field<Attachment> field, TrelloAttachment value) {
		
		// convertOntoEntity returns the same builder instance it was given, cast, so create builds
		// from the fields just filled.
		return new TrelloToEntityValueConverter(conversions.forEntity(attachmentBuilder),
				value, attachmentBuilder)
					.convertOntoEntity(AttachmentBuilder.class)
				.create();
		
	}
	
}
