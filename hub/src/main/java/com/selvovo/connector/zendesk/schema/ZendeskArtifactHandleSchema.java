/*
 * Defines the fields that identify a Zendesk artifact handle: its type and its numeric ticket ID,
 * in that order, as an immutable list.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class ZendeskArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Read-only here, unlike the type field built in ZendeskArtifactSchemaScope, which stays
	 * writable.
	 */
	public static final Field<ValueWithLabel> TYPE = ZendeskFields.type().readOnly().create();

	@Override
	protected List<Field<?>> defineSchema() {
		ImmutableList<Field<?>> result = ImmutableList.<Field<?>> of(TYPE, ZendeskFields.ID);
		return result;
	}

}
