/*
 * Declares the scope fields of a Zendesk artifact schema: a single required type field.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;

import java.util.List;

public class ZendeskArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	@Override
	protected List<Field<?>> defineScope() {
		// Built from a fresh type() builder and left writable, unlike the read-only TYPE in the
		// handle schema.
		ImmutableList<Field<?>> redefinedFields = ImmutableList.<Field<?>> of(ZendeskFields.type().create());
		return redefinedFields;
	}

}
