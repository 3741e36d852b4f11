/*
 * Declares the scope selectors for Targetprocess schemas: a process and an artifact type.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TargetprocessArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    public static final Field<ValueWithLabel> PROCESS = TargetprocessFieldBuilders.newProcess().create();
    /**
     * The type choice depends on the selected process, and PROCESS must stay declared above this
     * line or it would still be null when this initializer runs.
     */
    public static final Field<ValueWithLabel> TYPE = TargetprocessFieldBuilders.newType().dependsOn(PROCESS).create();
}
