/*
 * Declares the two fields that identify a Targetprocess artifact: its numeric id, shared with the
 * general field set, and a read-only type.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TargetprocessArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
    public static final Field<Long> ID = TargetprocessFields.ID;

    public static final Field<ValueWithLabel> TYPE = TargetprocessFieldBuilders.newType().readOnly().create();
}
