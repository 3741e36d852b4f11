/*
 * Turns a Trello attachment that points at another Trello item into an artifact link. The linked
 * item is first converted onto the injected handle builder, with its type attribute preset to
 * card, to produce a handle. The attachment itself is then converted onto the injected link
 * builder, which is given that handle as its target. Both steps go through
 * TrelloToEntityValueConverter, which fills only builder fields that are still empty.
 */
package com.selvovo.connector.trello.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloAttachment;
import com.selvovo.connector.trello.model.TrelloAttachmentWithTarget;
import com.selvovo.connector.trello.model.TrelloConvertableModel;
import com.selvovo.connector.trello.options.TrelloListTypesOperation;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloArtifactLinkConverter implements
		ToEntityValueConverter<TrelloAttachmentWithTarget, ArtifactLink> {

	@Inject
	private Conversions conversions;

	@Inject
	protected ArtifactHandleBuilder handleBuilder;
	
	@Inject
	private ArtifactLinkBuilder linkBuilder;
	
	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, TrelloAttachmentWithTarget value) {
		
		// Setting the type first leaves that field non-empty, so the conversion of the linked item
		// does not overwrite it from the model.
		handleBuilder.setAttribute(ArtifactFields.TYPE, TrelloListTypesOperation.CARD);
		return createArtifactLink(value.getLink(), createHandle(value.getLinkedTrelloItem()));
		
	}
	
	private ArtifactHandle createHandle(TrelloConvertableModel targetCard) {
		return new TrelloToEntityValueConverter(conversions.forEntity(handleBuilder),
				targetCard, handleBuilder)
					.convertOntoEntity(ArtifactHandleBuilder.class)
				.create();
	}

	private ArtifactLink createArtifactLink(TrelloAttachment attachedLink, ArtifactHandle artifactHandle) {
		return new TrelloToEntityValueConverter(conversions.forEntity(linkBuilder), attachedLink,
				linkBuilder)
					.convertOntoEntity(ArtifactLinkBuilder.class)
					.target(artifactHandle)
				.create();
	}
	
}
