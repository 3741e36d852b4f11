/*
 * Makes the board a schema scope: a copy of the card's board field, built without readOnly, that
 * LeanKit artifact fields may depend on.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class LeanKitSchemaScope extends DefineArtifactSchemaScopeOperation {
    /**
     * A field which LeanKit artifacts may "dependOn".
     */
    public static final Field<ValueWithLabel> BOARD = LeanKitFields.boardField().create();
}
