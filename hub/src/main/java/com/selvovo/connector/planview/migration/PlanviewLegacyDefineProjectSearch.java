/*
 * Describes the legacy Planview project search definition, with required type and project fields
 * mapped onto the shared artifact fields.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewLegacyDefineProjectSearch extends DefineSearchDefinitionOperation {

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required()
            .create();

    /**
     * PlanviewMigrateProjectSearchOperation reads this field from the old search definition and
     * copies its value into the current search project field.
     */
    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .required().create();
}
