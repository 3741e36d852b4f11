/*
 * Turns a web link into a request to create an external codeBeamer association. The source item
 * URI is derived from the owning entity's formatted ID, the external URL is the web link's
 * LOCATION read as a String, and the association type URI comes from the field through
 * CodeBeamerAssociationSchemaRetriever. createAssociationRequest rejects a null for any of the
 * three before building the request.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerExternalAssociationRequest;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerAssociationWebLinkRequestConverter implements
		ToModelValueConverter<WebLink, CodeBeamerExternalAssociationRequest> {

	private final CodeBeamerAssociationSchemaRetriever associationSchemaRetriever = new CodeBeamerAssociationSchemaRetriever();

	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public CodeBeamerExternalAssociationRequest toModelValue(Entity entity, Field<WebLink> field, WebLink value) {

		String fromUri = CodeBeamerIdRetriever.getUriFromItemFormattedId(conversions.forEntity(entity)
				.convertValueOf(ArtifactFields.FORMATTED_ID).<String> to(String.class));

		// The location is converted to a String here; a null result is caught by the check in
		// createAssociationRequest.
		String externalUrl = conversions.forEntity(value).convertValueOf(WebLinkFields.LOCATION)
				.<String> to(String.class);

		String associationTypeUri = associationSchemaRetriever.getExternalAssociationTypeUri(field);

		return createAssociationRequest(fromUri, externalUrl, associationTypeUri);
	}

	private CodeBeamerExternalAssociationRequest createAssociationRequest(@Nullable String fromUri,
			@Nullable String externalUrl, String associationTypeUri) {
		// Each checkNotNull throws NullPointerException naming the missing piece, so an incomplete
		// request is never built.
		String fromURI = Preconditions.checkNotNull(fromUri, "fromUri is not set.");
		String externalURL = Preconditions.checkNotNull(externalUrl, "externalUrl is not set.");
		String associationTypeURI = Preconditions.checkNotNull(associationTypeUri, "association type is not set.");
		// Argument order is source, type, external URL, which differs from this method's parameter
		// order.
		return new CodeBeamerExternalAssociationRequest(fromURI, associationTypeURI, externalURL);
	}
}
