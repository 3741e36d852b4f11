/*
 * Builds a web link from a codeBeamer association that points at an external URL. The link's ID is
 * the association's URI and its location is the external reference parsed as java.net.URI. It
 * returns null when there is no external reference or when the reference cannot be parsed, so a
 * bad URL is logged instead of failing the whole conversion.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;

import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CodeBeamerAssociationWebLinkConverter implements ToEntityValueConverter<CodeBeamerAssociation, WebLink> {
	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerAssociationWebLinkConverter.class);
	@Inject
	private Conversions conversions;
	@Inject
	private WebLinkBuilder webLinkBuilder;

	@Override
	@Nullable
	public WebLink toEntityValue(Entity entity, Field<WebLink> field, CodeBeamerAssociation value) {
		String externalUrlReference = value.getExternalUrlReference();

		WebLink returnValue = null;
		if ( externalUrlReference != null ) {
			URI uri = null;
			try {
				uri = new URI(externalUrlReference);
			} catch (URISyntaxException e) {
				LOGGER.warn(
						"codeBeamer allows invalid URLs [{}].  WebLinks cannot be created from invalid URLs.",
						externalUrlReference, e);

			}
			if ( uri != null ) {
				ToEntityValueConversion conversion = conversions.forEntity(webLinkBuilder);
				conversion.convert(value.getUri()).applyTo(WebLinkFields.ID);
				conversion.convert(uri).applyTo(WebLinkFields.LOCATION);
				returnValue = webLinkBuilder.create();
			}
		}

		return returnValue;

	}

}
