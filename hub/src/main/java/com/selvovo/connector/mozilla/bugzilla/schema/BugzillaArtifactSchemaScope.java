/*
 * Defines the schema scope for Bugzilla artifacts by the bug type field, built without the
 * readOnly setting of BugzillaArtifactSchema.TYPE.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class BugzillaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> TYPE = BugzillaFieldBuilders.type().create();
}
