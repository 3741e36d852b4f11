/*
 * Declares the legacy schema-scope shape read during migration, with a single project field newly
 * created from the shared project field builder.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFieldBuilders;

public class IRiseLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
    
    public static final Field<ValueWithLabel> PROJECT = IRiseFieldBuilders.createProject().create();
}
