/*
 * Defines the read schema for an artifact's web links as a read-only URL and a read-only ID, and
 * returns the same two fields for every scope.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.WebLink;

import java.net.URI;
import java.util.List;

public class CodeBeamerWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {

	/**
	 * Uses the same URL builder as the creation schema, with readOnly added.
	 */
	private static final Field<URI> URL = CodeBeamerFieldBuilders.createUrlWebLinkFieldBuilder().readOnly().create();
	/**
	 * Maps to WebLinkFields.ID, so the link identifier fills the standard ID slot.
	 */
	private static final Field<String> ID = Fields.newStringField().mapsTo(WebLinkFields.ID).readOnly().create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<WebLink>> field) {
		return ImmutableList.of(URL, ID);
	}
}
