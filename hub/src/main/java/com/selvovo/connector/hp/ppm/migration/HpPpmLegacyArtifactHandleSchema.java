/*
 * Defines the legacy artifact handle schema: the connector ID field plus a project field, returned
 * as a fixed immutable list of two fields, ID first.
 */
package com.selvovo.connector.hp.ppm.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.List;

public class HpPpmLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    /**
     * Required and read-only, and mapped to the common project attribute; it is built on its own
     * and does not depend on any type field.
     */
    public static final Field<ValueWithLabel> READONLY_PROJECT_NO_TYPE_DEPENDENCY = Fields.newValueWithLabelField()
        .mapsTo(ArtifactFields.PROJECT).required().readOnly().create();

    @Override
    @Blocking
    protected List<Field<?>> defineSchema() {
        return ImmutableList.<Field<?>> of(HpPpmFields.ID, READONLY_PROJECT_NO_TYPE_DEPENDENCY);
    }

}
