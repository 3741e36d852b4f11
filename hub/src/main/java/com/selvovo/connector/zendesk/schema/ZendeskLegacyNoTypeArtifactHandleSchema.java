package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

import java.util.List;

/**
 * Artifact handle schema that consists of the ticket ID only.
 */
public class ZendeskLegacyNoTypeArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema() {
		// The handle carries only the ticket ID, with no type field, so artifacts are identified
		// by ID alone.
		return ImmutableList.of(ZendeskFields.ID);
	}
}
