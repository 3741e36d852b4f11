/*
 * Converts a Trello attachment into a web link. It fills the injected web link builder's empty,
 * non-custom fields from the attachment through a conversion bound to that builder, then creates
 * the result. It takes the same input type as TrelloAttachmentConverter and differs only in the
 * value type it builds.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloAttachment;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloWebLinkConverter implements
		ToEntityValueConverter<TrelloAttachment, WebLink> {

	@Inject
	private Conversions conversions;
	
	@Inject
	private WebLinkBuilder weblinkBuilder;

	@Override
	@Nullable
	public WebLink toEntityValue(Entity entity, Field<WebLink> field, TrelloAttachment value) {
		return new TrelloToEntityValueConverter(conversions.forEntity(weblinkBuilder), value,
				weblinkBuilder).convertOntoEntity(WebLinkBuilder.class).create();

	}
	
}
