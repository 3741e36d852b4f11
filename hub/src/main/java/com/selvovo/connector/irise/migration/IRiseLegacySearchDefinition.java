/*
 * Declares the legacy search-definition shape read during migration, with a single project field
 * newly created from the shared project field builder.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFieldBuilders;

public class IRiseLegacySearchDefinition extends DefineSearchDefinitionOperation {
    public static final Field<ValueWithLabel> PROJECT = IRiseFieldBuilders.createProject().create();
}
