/*
 * Turns an artifact link into a request to create an internal codeBeamer association. The source
 * URI comes from the owning entity's formatted ID, the target URI from the link target's formatted
 * ID, and the association type URI from the field via CodeBeamerAssociationSchemaRetriever.
 * createAssociationRequest then checks the two item URIs and assembles the request.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerInternalAssociationRequest;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerAssociationArtifactLinkRequestConverter implements
		ToModelValueConverter<ArtifactLink, CodeBeamerInternalAssociationRequest> {
	/**
	 * Created per converter instance with new rather than injected.
	 */
	private final CodeBeamerAssociationSchemaRetriever associationSchemaRetriever = new CodeBeamerAssociationSchemaRetriever();
	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public CodeBeamerInternalAssociationRequest toModelValue(Entity entity, Field<ArtifactLink> field,
			ArtifactLink value) {
		// The entity's formatted ID is read as a String and mapped back to an item URI, the
		// reverse of the mapping used when links are built.
		String fromUri = CodeBeamerIdRetriever.getUriFromItemFormattedId(conversions.forEntity(entity)
				.convertValueOf(ArtifactFields.FORMATTED_ID).<String> to(String.class));

		String toUri = CodeBeamerIdRetriever.getUriFromItemFormattedId(conversions.forEntity(value.getTarget())
				.convertValueOf(ArtifactFields.FORMATTED_ID).<String> to(String.class));

		String associationTypeUri = associationSchemaRetriever.getInternalAssociationTypeUri(field);
		return createAssociationRequest(fromUri, toUri, associationTypeUri);
	}

	private CodeBeamerInternalAssociationRequest createAssociationRequest(@Nullable String fromUri,
			@Nullable String toUri, String associationTypeUri) {
		// Guava's checkNotNull throws NullPointerException with this message when the URI is null.
		String fromURI = Preconditions.checkNotNull(fromUri, "fromUri is not set.");
		String toURI = Preconditions.checkNotNull(toUri, "toUri is not set.");
		// Argument order is source, type, target, which differs from this method's parameter
		// order.
		return new CodeBeamerInternalAssociationRequest(fromURI, associationTypeUri, toURI);
	}
}
