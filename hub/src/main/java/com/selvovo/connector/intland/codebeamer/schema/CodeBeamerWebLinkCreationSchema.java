/*
 * Defines the schema for creating web links as a single URL field. This URL field is writeable,
 * unlike the read-only URL in the web link read schema.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.types.WebLink;

import java.net.URI;
import java.util.List;

public class CodeBeamerWebLinkCreationSchema extends DefineArtifactWebLinkCreationSchemaOperation {

	private static final Field<URI> URL = CodeBeamerFieldBuilders.createUrlWebLinkFieldBuilder().create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<WebLink>> field) {
		// Ignores both the scope and the link field, so every artifact gets the same one-field
		// schema.
		return ImmutableList.of(URL);
	}

}
