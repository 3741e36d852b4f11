/*
 * Declares the two fields that define a Blueprint artifact schema scope: the project and the
 * artifact type. Both are required and both are flagged as standard fields.
 */
package com.selvovo.connector.blueprint.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintConstants;

public class BlueprintArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PROJECT).identity("$project").property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, true).required()
            .create();
    /**
     * TYPE is declared as dependent on PROJECT, so PROJECT must stay above it. Static fields are
     * initialized in textual order, and if the order were swapped PROJECT would still be null
     * here.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.TYPE).identity("$type").dependsOn(PROJECT)
            .property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, true).required().create();

}
