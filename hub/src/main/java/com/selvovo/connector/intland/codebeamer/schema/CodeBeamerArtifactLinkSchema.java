/*
 * Defines the schema for links between artifacts as one read-only field mapped to the link ID. The
 * scope and the source-artifact field are ignored, so every call returns the same list.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

public class CodeBeamerArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {

	/**
	 * Built once and shared by all calls.
	 */
	private static final Field<String> LINK_ID = Fields.newStringField().mapsTo(ArtifactLinkFields.ID).readOnly().create();

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<?> thisArtifactField) {
		return ImmutableList.<Field<?>> of(LINK_ID);
	}
}
