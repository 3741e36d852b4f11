/*
 * Describes the legacy Planview formatted-id search definition, a search keyed by type, project
 * and a formatted id. Each field is required, so the old search definition it describes carries
 * all three.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewLegacyDefineFormattedIdSearch extends DefineSearchDefinitionOperation {

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required()
            .create();

    /**
     * Unlike the two value-with-label fields, the formatted id is a plain string and carries an
     * explicit identity of $formatted_id.
     */
    @SuppressWarnings("null")
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("$formatted_id").required().create();

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .required().create();
}
