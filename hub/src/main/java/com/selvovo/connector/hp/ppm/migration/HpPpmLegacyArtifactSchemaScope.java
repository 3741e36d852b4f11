/*
 * Defines the legacy schema scope as the connector type field followed by a project field,
 * returned as a fixed two-field immutable list.
 */
package com.selvovo.connector.hp.ppm.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactSchemaScope;

import java.util.List;

@SuppressWarnings("deprecation")
public class HpPpmLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    /**
     * Unlike the read-only project field of the legacy handle schema, this one is required but
     * left writable, and is mapped to the common project attribute.
     */
    public static final Field<ValueWithLabel> WRITABLE_PROJECT_NO_TYPE_DEPENDENCY = Fields.newValueWithLabelField()
        .mapsTo(ArtifactFields.PROJECT).required().create();

    @Override
    protected List<Field<?>> defineScope() {
        return ImmutableList.<Field<?>> of(HpPpmArtifactSchemaScope.TYPE, WRITABLE_PROJECT_NO_TYPE_DEPENDENCY);
    }

}
