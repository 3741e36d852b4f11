/*
 * Extends the scope-definition operation and adds nothing except a public TYPE field constant.
 */
package com.selvovo.connector.bmc.remedy.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class RemedyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
    /**
     * Uses the same identity and mapping as RemedyArtifactFields.TYPE but lacks readOnly, so a
     * type value can be supplied here.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("type")
            .required()
            .property(RemedyFieldProperties.SYNTHETIC, Boolean.TRUE)
            .create();
    
}
