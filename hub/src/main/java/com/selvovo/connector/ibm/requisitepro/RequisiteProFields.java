/*
 * Shared read-only fields common to RequisitePro artifacts; the protected constructor lets
 * RequisiteProPackageFields extend this class.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class RequisiteProFields {

    public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().readOnly().create();

    /**
     * Declared after PROJECT because static fields initialize in source order; if this line came
     * first, PROJECT would still be null here.
     */
    public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).readOnly().create();

    /**
     * Held as a Long but capped at Integer.MAX_VALUE, so valid keys run from 1 to 2147483647.
     */
    public static final Field<Long> KEY = Fields.newLongField().mapsTo(RequisiteProFieldTemplates.KEY).minValue(1L)
            .maxValue(Integer.MAX_VALUE).required().readOnly().create();

    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("$FormattedId").required().readOnly().create();

    protected RequisiteProFields() {
    }
}
