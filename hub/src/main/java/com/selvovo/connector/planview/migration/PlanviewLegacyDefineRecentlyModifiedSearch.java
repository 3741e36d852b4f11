/*
 * Describes the legacy Planview recently-modified search definition, which combines a required
 * project and formatted id with a required "since" value.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewLegacyDefineRecentlyModifiedSearch extends DefineSearchDefinitionOperation {

    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .required().create();

    @SuppressWarnings("null")
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("$formatted_id").required().create();

    /**
     * This is the only field here without a mapsTo target; instead it has its own identity "since"
     * and the label "Modified since".
     */
    @SuppressWarnings("null")
    public static final Field<ValueWithLabel> SINCE = Fields.newValueWithLabelField().identity("since")
            .label("Modified since").required().create();
}
