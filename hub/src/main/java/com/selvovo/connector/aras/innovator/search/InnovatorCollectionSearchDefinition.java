/*
 * Declares the only input of the by-type search: the ItemType, built from the same type field the
 * schema scope uses.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchemaScope;

public class InnovatorCollectionSearchDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> TYPE = InnovatorArtifactSchemaScope.typeFieldBuilder().create();

}
