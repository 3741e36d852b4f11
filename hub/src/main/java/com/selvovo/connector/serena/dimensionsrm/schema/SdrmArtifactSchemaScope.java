/*
 * Defines the scope a caller fills in before asking for an artifact schema: a database, then a
 * project that depends on it, then a class that depends on the project, each required and
 * editable.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;

import java.util.List;

public class SdrmArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	@Override
	protected List<Field<?>> defineScope() {
		return ImmutableList.of(SdrmFields.SCOPE_DATABASE, SdrmFields.SCOPE_PROJECT, SdrmFields.SCOPE_CLASS);
	}

}
