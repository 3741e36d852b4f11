/*
 * Gives every Trello artifact link a schema of one read-only string field, whatever scope and
 * field are passed in.
 */
package com.selvovo.connector.trello.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

public class TrelloArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {
	/**
	 * Maps onto the generic link ID field and is given the identity "id".
	 */
	private static final Field<String> LINK_ID = Fields.newStringField().mapsTo(ArtifactLinkFields.ID).identity("id")
			.readOnly().create();

	@Blocking
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<?> field) {
		// The list is immutable, so callers cannot add fields to it.
		return ImmutableList.<Field<?>> of(LINK_ID);
	}
}
