/*
 * Turns a codeBeamer association into an artifact link whose target is the referenced item and
 * whose ID is the association's own URI. Both the reference and the association URI are required;
 * when either is null the conversion throws a ConnectorException instead of returning a link. The
 * target handle comes from the injected handle builder, while the link is built on a separate
 * builder obtained from newEmptyBuilder.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerAssociationArtifactLinkConverter implements
		ToEntityValueConverter<CodeBeamerAssociation, ArtifactLink> {
	@Inject
	private ArtifactHandleBuilder handleBuilder;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, CodeBeamerAssociation value) {
		String associationUri = value.getUri();

		ArtifactLink artifactLink = null;
		CodeBeamerObject toReference = value.getToReference();
		// Both values are needed: toReference identifies the target item and associationUri
		// becomes the link ID.
		if ( toReference != null && associationUri != null ) {
			conversions.forEntity(handleBuilder)
					.convert(CodeBeamerIdRetriever.getItemFormattedIdFromObject(toReference))
					.applyTo(ArtifactFields.FORMATTED_ID);
			// Created after the formatted ID is applied, so the handle carries that ID.
			ArtifactHandle artifactHandle = handleBuilder.create();

			// the link ID is applied to the link builder, not to the handle builder
			ArtifactLinkBuilder artifactLinkBuilder = linkBuilder.newEmptyBuilder().target(artifactHandle);
			conversions.forEntity(artifactLinkBuilder).convert(value.getUri()).applyTo(ArtifactLinkFields.ID);
			artifactLink = artifactLinkBuilder.create();
			
		} else {
			// Reached when the association has no target reference or no URI; the message includes
			// the association's string form.
			throw new ConnectorException(MessageFormat.format("association may not be an internal link. {0}", value));
		}

		return artifactLink;
	}

}
