/*
 * Builds an artifact link from a value of unknown shape: a String is taken as the item URI itself,
 * and a Map supplies the URI from its "uri" entry. Both paths share createArtifactLink, which
 * derives the formatted ID, writes it to the injected handle builder and wraps the created handle
 * in a link.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerArtifactLinkObjectConverter implements ToEntityValueConverter<Object, ArtifactLink> {
	@Inject
	private Conversions conversions;
	@Inject
	protected ArtifactHandleBuilder handleBuilder;
	@Inject
	protected ArtifactLinkBuilder linkBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, Object value) {
		if ( value instanceof String ) {
			return createArtifactLink((String)value);
		}
		else if ( value instanceof Map ) {
			return createArtifactLink(getUriFromMap(value));
		}
		else {
			// Any other type yields no link, and so does null, because instanceof is false for
			// null.
			return null;
		}
	}

	/**
	 * Called only after the instanceof Map check, so the Map cast cannot fail, but the String cast
	 * on the entry can.
	 */
	private String getUriFromMap(Object map) {
		return (String) ((Map)map).get("uri");
	}

	private ArtifactLink createArtifactLink(String uri) {
		final String cbFormattedId = CodeBeamerIdRetriever.getItemFormattedIdFromUri(uri);
		conversions.forEntity(handleBuilder).convert(cbFormattedId).applyTo(ArtifactFields.FORMATTED_ID);
		return linkBuilder.target(handleBuilder.create()).create();
	}
}
