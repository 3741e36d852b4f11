/*
 * Describes the legacy shape of a Planview artifact schema scope as two required value-with-label
 * fields, type and project, each mapped onto a shared artifact field, so migration steps can read
 * the stored old values.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required()
            .create();

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .required().create();
}
